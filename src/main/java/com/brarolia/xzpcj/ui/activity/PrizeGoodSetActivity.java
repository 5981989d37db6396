/*
 * Edits a list of at most three prizes (cover images, name, count, collection method) in a
 * RecyclerView and saves them through PrizePresenter as named files plus a JSON "data" field.
 * Dialogs, permission results and photo results come back as RxBus events. currentPrize and
 * clickPosition record which row started a flow, so the later callback knows what to change. On
 * save, each image gets a sequential name img1, img2…, recorded in the prize's img field. Local
 * covers go straight into fileMap, remote URLs are downloaded on a background thread, and submit
 * runs once fileMap reaches the count computed beforehand. On success the saved ids are posted on
 * code 177 and the screen closes.
 */
package com.brarolia.xzpcj.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.presenter.PrizePresenter;
import com.brarolia.xzpcj.common.adapter.PrizeAdapter2;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.common.dialog.CameraHelper;
import com.brarolia.xzpcj.common.dialog.ChoiceDialog;
import com.brarolia.xzpcj.common.dialog.ConfirmDialog;
import com.brarolia.xzpcj.util.ActivityUtils;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.DensityUtils;
import com.brarolia.xzpcj.util.ImageDownloader;
import com.brarolia.xzpcj.util.PermissionUtils;
import com.brarolia.xzpcj.util.ShapeUtils;
import com.brarolia.xzpcj.util.StatusBarUtils;
import com.brarolia.xzpcj.util.ToastUtils;
import com.brarolia.xzpcj.rxbus.EventThread;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.rxbus.RxSubscribe;
import com.brarolia.xzpcj.ui.view.PhotoPickerHelper;
import com.brarolia.xzpcj.ui.widget.PublicTitle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.devio.takephoto.model.TResult;

public class PrizeGoodSetActivity  extends BaseActivity2 {

    PublicTitle titleBar;
    RelativeLayout addGoodLayout;
    RecyclerView goodRecyclerView;
    PrizeAdapter2 adapter;

    /**
     * Replaced in initView by the intent's "list" extra or by a one-item default; it is handed to
     * the adapter with setData.
     */
    List<Prize> prizeList = new ArrayList<>();// 奖项列表
    /**
     * Taken from the click data of change_iv, add_photo_iv or type__tv; check and getPhotoSuc
     * write into it.
     */
    private Prize currentPrize;// 当前正在编辑的prize
    private CameraHelper photoDialog;
    /**
     * Row index from the up, down and del clicks; clear and addJiang read it later.
     */
    private int clickPosition;// 当前点击的奖项位置

    PrizePresenter presenter;
    /**
     * The tag passed to the presenter.
     */
    String presenterTag = "PrizeJiangPresenter";
    PhotoPickerHelper takePhotoHelper;
    /**
     * Reused across calls; see showConfirmDialog.
     */
    private ConfirmDialog confirmDialog;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_prize_good;
    }
    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    public void onViewClick(View v, Object data) {
        int id = v.getId();
        if (id == R.id.public_title_left) {
            // The left button and back press show the same dialog; confirming arrives as code 186,
            // which closePrize handles by finishing.
            showConfirmDialog(186, "确定要放弃编辑奖项吗？", "继续编辑", "确定放弃",
                    "2", false);
        } else if (id == R.id.public_title_right) {
            // 保存按钮
            //校验开始
            for (int i = 0; i < prizeList.size(); i++) {
                // Validation stops at the first failing prize with a single toast. It checks in
                // order: a cover (a local file or a photo string), a name, a count above 0, and
                // collar_prize equal to 1 or 2.
                if (prizeList.get(i).getCoverImageFile() == null && TextUtils.isEmpty(prizeList.get(i).getPhoto())) {
                    ToastUtils.show("请选择奖项封面图片");
                    return;
                } else if (TextUtils.isEmpty(prizeList.get(i).getPrize_name())) {
                    ToastUtils.show("请输入奖品名称");
                    return;
                } else if (prizeList.get(i).getPrize_number() <= 0) {
                    ToastUtils.show("请输入奖品数量");
                    return;
                } else if ((prizeList.get(i).getCollar_prize()!=1) && (prizeList.get(i).getCollar_prize()!=2)){
                    ToastUtils.show("请选择领奖方式");
                    return;
                }
            }
            //校验结束
            showLoading(R.string.loading_hint, false);

            // The number of files fileMap must hold before submit. The first prize counts every
            // '|'-separated URL in its photo, or 1 if it has a local cover; the second and third
            // prizes count 1 each. For example, photo "a|b|c" with no local file plus a second
            // prize with a local cover gives 3+1 = 4.
            int imgCount = 0;
            for (int i = 0; i < prizeList.size(); i++) {
                if (i ==0) {
                    if (prizeList.get(i).getCoverImageFile()==null) {
                        imgCount = imgCount+ prizeList.get(i).getPhoto().split("\\|").length;
                    }else {
                        imgCount = imgCount + 1;
                    }
                }
                if (i ==1){
                    //二等奖只需要第一张
                    imgCount = imgCount + 1;
                }
                if (i ==2){
                    //三等奖只需要第一张
                    imgCount = imgCount + 1;
                }
            }

            // Maps image name to file. Insertion order is kept here, but sortByKey reorders it by
            // name before submit.
            Map<String, File> fileMap = new LinkedHashMap<>();
            // Advances once per image name across all prizes, so names never repeat. For example,
            // a first prize with two URLs takes img1 and img2, and a second prize with a local
            // cover takes img3.
            int serialNumber = 1;//讲当前奖项顺序添加序列号
            for (int i = 0; i < prizeList.size(); i++) {
                // Used only by the local-cover branch below.
                String coverImgName = "img" + serialNumber;

                File coverImageFile = prizeList.get(i).getCoverImageFile();
                if (coverImageFile == null) {

                    // Remote branch: the photo string is split on '|', and the second and third
                    // prizes keep only their first URL, matching the counts used for imgCount.
                    String[] imgUrlArray = prizeList.get(i).getPhoto().split("\\|");
                    if (i == 1) {
                        imgUrlArray = new String[]{prizeList.get(i).getPhoto().split("\\|")[0]};
                    } else if (i == 2) {
                        imgUrlArray = new String[]{prizeList.get(i).getPhoto().split("\\|")[0]};
                    }
                    // Each save names this prize's files afresh.
                    prizeList.get(i).setImg("");
                    for (int j = 0; j < imgUrlArray.length; j++) {
                        // A literal "null" string is treated as empty, so the first name is
                        // written without a separator.
                        if (TextUtils.equals("null",prizeList.get(i).getImg()) || TextUtils.isEmpty(prizeList.get(i).getImg())) {
                            prizeList.get(i).setImg("");
                        }

                        // A name is reserved and the counter advanced for every URL, whether or
                        // not the URL is downloaded below.
                        String httpImgName = "img" + serialNumber;
                        serialNumber++;
                        String imgNames = "";
                        // Names are joined with '|', for example "img1|img2".
                        if (TextUtils.isEmpty(prizeList.get(i).getImg())) {
                            imgNames = prizeList.get(i).getImg() + httpImgName;
                        } else {
                            imgNames = prizeList.get(i).getImg() + "|" + httpImgName;
                        }
                        prizeList.get(i).setImg(imgNames);

                        // Copies for the anonymous classes below, which can only capture
                        // effectively final locals.
                        int finalImgCount = imgCount;
                        String imgUrl = imgUrlArray[j];
                        // Only non-empty URLs that start with "http" are downloaded.
                        if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http")) {//过滤空
                            // Downloads on a new thread and delivers the result on the main
                            // thread, so fileMap is only touched there. Binding to DESTROY drops
                            // the result if the activity is destroyed first.
                            Observable.just(imgUrl)
                                    .map(new Function<String, File>() {
                                        @Override
                                        public File apply(@io.reactivex.annotations.NonNull String urlPath) throws Exception {
                                            //在异步把网络图片下载
                                            File file = ImageDownloader.getInstance().download(urlPath);
                                            // RxJava 2 cannot emit null from map, so a failed
                                            // download becomes File(""), which does not exist and
                                            // so takes the error branch below.
                                            if (file == null) {
                                                file = new File("");
                                            }
                                            return file;
                                        }
                                    })
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                    .subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(@io.reactivex.annotations.NonNull File file) throws Exception {
                                            if (file != null && file.exists()) {
                                                fileMap.put(httpImgName, file);
                                                // Downloads finish in any order; submit fires from
                                                // whichever callback brings in the last expected file.
                                                if (fileMap.size() >= finalImgCount) {
                                                    // Serializes the whole prizeList, img names
                                                    // included, into the "data" field that is submitted
                                                    // with the sorted files.
                                                    ObjectMapper objectMapper = new ObjectMapper();
                                                    String dataJsonStr = null;
                                                    try {
                                                        dataJsonStr = objectMapper.writeValueAsString(prizeList);
                                                    } catch (JsonProcessingException e) {
                                                        e.printStackTrace();
                                                    }
                                                    Map<String, String> map = new HashMap<>();
                                                    map.put("data", dataJsonStr);
                                                    presenter.submit(sortByKey(fileMap), map);
                                                }
                                            } else {
                                                // Any missing download hides the loading view and
                                                // shows an error; other downloads still run.
                                                hideLoading();
                                                showToast(R.string.base_info_error_img_hint2);
                                            }
                                        }
                                    });
                        }
                    }
                } else {
                    // A local cover uses one name and one file, and that name becomes the prize's
                    // whole img value.
                    serialNumber++;
                    fileMap.put(coverImgName, coverImageFile);
                    prizeList.get(i).setImg(coverImgName);//让奖项与文件绑定
                    // Submits here when the last expected file is local. For example, two prizes
                    // with local covers reach size 2 >= imgCount 2 after the second prize.
                    if (fileMap.size() >= imgCount) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        String dataJsonStr = null;
                        try {
                            dataJsonStr = objectMapper.writeValueAsString(prizeList);
                        } catch (JsonProcessingException e) {
                            e.printStackTrace();
                        }
                        Map<String, String> map = new HashMap<>();
                        map.put("data", dataJsonStr);
                        presenter.submit(sortByKey(fileMap), map);
                    }
                }
            }


        } else if (id == R.id.change_iv) {
            // 修改奖品封面图片按钮
            currentPrize = (Prize) data;
            // On Android 13+ it asks for READ_MEDIA_IMAGES and CAMERA under code 164. Older
            // versions ask for WRITE_EXTERNAL_STORAGE and CAMERA under 165, and storagePermission
            // then asks for the camera again under 164.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionUtils.request(this, 164, "android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA");
            } else {
                PermissionUtils.request(this, 165, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
            }
        } else if (id==R.id.add_photo_iv){
            // The add-photo button runs the same permission flow as changing the cover.
            currentPrize = (Prize) data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionUtils.request(this, 164, "android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA");
            } else {
                PermissionUtils.request(this, 165, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
            }
        } else if (id == R.id.type__tv) {
            // 编辑领奖方式
            currentPrize = (Prize) data;
            // The choice comes back on code 168, which check handles.
            new ChoiceDialog(PrizeGoodSetActivity.this, 168).show();
        } else if (id == R.id.add_good_rl) {
            // 添加奖项
            if (prizeList.size() >= 3) {
                ToastUtils.show("最多添加三个奖项");
                return;
            }
            // A new blank prize is appended at the end of the list.
            Prize prize = new Prize();
            prizeList.add(prize);
            adapter.notifyChanged();
        } else if (id == R.id.up_iv) {
            // 向上移动
            clickPosition = (int) data;
            // Moves the row up one place by removing it and reinserting it. For example, position
            // 2 goes to index 1.
            Prize prize = prizeList.get(clickPosition);
            prizeList.remove(prize);
            adapter.notifyChanged();
            prizeList.add(clickPosition - 1, prize);
            adapter.notifyChanged();
        } else if (id == R.id.down_iv) {
            // 向下移动
            clickPosition = (int) data;
            // Moves the row down one place the same way. For example, position 0 goes to index 1.
            Prize prize = prizeList.get(clickPosition);
            prizeList.remove(prize);
            adapter.notifyChanged();
            prizeList.add(clickPosition + 1, prize);
            adapter.notifyChanged();
        } else if (id == R.id.del_iv) {
            // 移除
            clickPosition = (int) data;
            // Confirming arrives as code 170; clear then removes the row at clickPosition.
            showConfirmDialog(170, "确定要删除该奖品？", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2", true);

        }
    }

    /**
     * Replaces the prize at clickPosition with the posted one and clears its local cover, so a
     * later save uses its photo URLs.
     */
    @RxSubscribe(code = 182, observeOnThread = EventThread.MAIN)
    public void addJiang(Prize prize) {
        prize.setCoverImageFile(null);
        prizeList.set(clickPosition, prize);
        adapter.notifyChanged();
    }

    /**
     * Only state "2" opens the app settings; any other state does nothing.
     */
    @RxSubscribe(code = 163, observeOnThread = EventThread.MAIN)
    public void cameraFaile(String state) {
        // 跳转打开权限
        if (TextUtils.equals("2", state)) {
            ActivityUtils.openAppSettings(PrizeGoodSetActivity.this);
        }
    }

    /**
     * Granted ("1") opens the camera helper, built with code 179 so its choice reaches takeResult.
     * Any other state offers a settings dialog on code 163.
     */
    @RxSubscribe(code = 164, observeOnThread = EventThread.MAIN)
    public void cameraPermission(String state) {
        if ("1".equals(state)) {
            // The first grant builds the helper; every grant shows it.
            if (photoDialog == null) {
                photoDialog = new CameraHelper(PrizeGoodSetActivity.this, 179);
            }
            photoDialog.show();
        } else {
            showConfirmDialog(163, "相机权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }

    /**
     * Writes 1 (mail) or 2 (contact) into currentPrize, the only values save validation accepts.
     */
    @RxSubscribe(code = 168, observeOnThread = EventThread.MAIN)
    public void check(int position) {
        if (position == 0) {
            // 快递邮寄
            currentPrize.setCollar_prize(1);
            adapter.notifyChanged();
        } else if (position == 1) {
            // 联系我领奖
            currentPrize.setCollar_prize(2);
            adapter.notifyChanged();
        }
    }

    /**
     * Removes the row at clickPosition; the state value is not used.
     */
    @RxSubscribe(code = 170, observeOnThread = EventThread.MAIN)
    public void clear(String state) {
        prizeList.remove(clickPosition);
        adapter.notifyChanged();
        ToastUtils.show("已删除", R.mipmap.login_success_icon, 34);
    }

    @RxSubscribe(code = 186, observeOnThread = EventThread.MAIN)
    public void closePrize(String state) {
        finish();
    }


    /**
     * 请求失败
     *
     * @param presenterTag 标志
     * @param code         错误码
     * @param msg          错误
     */
    @Override
    public void onRequestError(String presenterTag, String code, String msg) {
        // Hides the loading view that save showed and shows the server message.
        hideLoading();
        ToastUtils.show(msg);
    }

    /**
     * 请求成功
     *
     * @param presenterTag 标志
     * @param data         额外携带数据
     */
    @Override
    public void onRequestSuccess(String presenterTag, Object data) {
        // The server reply lists the saved prizes; their ids are joined with commas, e.g. ids 4, 7
        // give "4,7".
        List<Prize> savedPrizes = (List<Prize>) data;
        StringBuffer prizeSb = new StringBuffer();
        for (int i = 0; i < savedPrizes.size(); i++) {
            // The last id is appended without a comma; an empty list gives "".
            if (i == savedPrizes.size() - 1) {
                prizeSb.append(savedPrizes.get(i).getId());
            } else {
                prizeSb.append(savedPrizes.get(i).getId());
                prizeSb.append(",");
            }
        }
        // Posts the id string on code 177, then closes.
        RxBus.getDefault().post(177, prizeSb.toString());
        finish();
    }

    /**
     * Shares code 180 with getPhotoSuc; the two differ only in parameter type, String versus
     * TResult.
     */
    @RxSubscribe(code = 180, observeOnThread = EventThread.MAIN)
    public void getPhotoFaile(String msg) {
        ToastUtils.show(msg);
    }

    private File tempFile;

    @RxSubscribe(code = 180, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(TResult result) {
        // The compressed image becomes currentPrize's cover file; on save, a non-null cover file
        // is used instead of its photo URLs.
        tempFile = new File(result.getImage().getCompressPath());
        currentPrize.setCoverImageFile(tempFile);
        adapter.notifyChanged();
    }

    /**
     * When storage is granted, it asks for the camera alone under 164, which reaches
     * cameraPermission. A denial offers settings on code 162.
     */
    @RxSubscribe(code = 165, observeOnThread = EventThread.MAIN)
    public void storagePermission(String state) {
        if ("1".equals(state)) {
            PermissionUtils.request(this, 164, "android.permission.CAMERA");
        } else {
            showConfirmDialog(162, "读写手机内部存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }

    @RxSubscribe(code = 162, observeOnThread = EventThread.MAIN)
    public void writeFaile(String state) {
        // 跳转打开权限
        if (TextUtils.equals("2", state)) {
            // Only state "2" leads to the settings screen.
            ActivityUtils.openAppSettings(PrizeGoodSetActivity.this);
        }
    }

    /**
     * 网络监听
     */
    @Override
    public void onRequestStart(String presenterTag) {
    }

    @Override
    public void onRequestFinish(String presenterTag) {
    }

    @Override
    public void initData() {
        //网络请求
        presenter = new PrizePresenter(presenterTag, this);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(titleBar.getRightTv(), this);
        ClickUtils.setOnClick(addGoodLayout, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The helper is restored from savedInstanceState before anything else, and its photo
        // results are posted on code 180.
        takePhotoHelper = new PhotoPickerHelper(this);
        takePhotoHelper.onCreate(savedInstanceState);
        takePhotoHelper.setRxBusCode(180);
        // Null when the caller passes no list; the default is built below.
        prizeList = (List<Prize>) getIntent().getSerializableExtra("list");
        // Registered here rather than in initData, which only builds the presenter.
        RxBus.getDefault().register(this);

        titleBar = findViewById(R.id.public_title_fl);
        addGoodLayout = findViewById(R.id.add_good_rl);
        goodRecyclerView = findViewById(R.id.good_rv);

        StatusBarUtils.setStatusBarColor(this, R.color.color_ffffff);
        StatusBarUtils.setLightMode(this, true);
        titleBar.setPadding(0, 0, 0, 0);
        titleBar.setTitleTv("设置奖项");
        // The right title button is the save button, styled enabled from the start.
        titleBar.setRightText(0, "保存");
        titleBar.getRightTv().setTextSize(13);
        titleBar.getRightTv().setTextColor(getResources().getColor(R.color.color_ffffff));
        titleBar.getRightTv().setPadding(DensityUtils.dp2px(14), DensityUtils.dp2px(8), DensityUtils.dp2px(14), DensityUtils.dp2px(8));
        ShapeUtils.setShapeBackground(titleBar.getRightTv(), 0, 0, 3, R.color.color_f44c4c);
        titleBar.setLeftIcon(0, 0);
        titleBar.setLeftText(0, "取消");
        titleBar.getLeftIv().setTextColor(getResources().getColor(R.color.color_222222));
        titleBar.getLeftIv().setTextSize(14);
        titleBar.refresh();

        adapter = new PrizeAdapter2(PrizeGoodSetActivity.this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        goodRecyclerView.setHasFixedSize(false);                             //是否固定大小
        goodRecyclerView.setLayoutManager(linearLayoutManager);
        goodRecyclerView.setAdapter(adapter);

        // With no list passed in, one blank prize is shown.
        if (prizeList == null) {//首次进来默认一条奖项
            prizeList = new ArrayList<>();
            Prize prize = new Prize();
            prizeList.add(prize);
        }
        adapter.setData(prizeList);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The result is forwarded so the helper receives camera and gallery results.
        takePhotoHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back shows the discard dialog and never closes the screen on its
        // own.
        showConfirmDialog(186, "确定要放弃编辑奖项吗？", "继续编辑", "确定放弃",
                "2", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is forwarded so the helper sees permission results from its own requests.
        takePhotoHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 保存状态
        takePhotoHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
    /**
     * A new dialog is built only when none exists or the current one is hidden, so a call made
     * while a dialog is showing is ignored.
     */
    public void showConfirmDialog(int requestCode, String tipsContent, String cancelText, String confirmText, Object tag, boolean cancelable) {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new ConfirmDialog(this, requestCode, tipsContent, cancelText, confirmText, cancelable);
            confirmDialog.setData(tag);
            confirmDialog.show();
        }
    }
    /**
     * Returns the files in a TreeMap ordered by string comparison, or null for an empty map. The
     * order is lexicographic, so "img10" comes before "img2".
     */
    public Map<String, File> sortByKey(Map<String, File> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<String, File> sortMap = new TreeMap<>(new StringComparator());
        sortMap.putAll(map);
        return sortMap;
    }
    class StringComparator implements Comparator<String> {
        @Override
        public int compare(String a, String b) {
            // Plain natural String ordering.
            return a.compareTo(b);
        }
    }
    @RxSubscribe(code = 179, observeOnThread = EventThread.MAIN)
    public void takeResult(int position) {
        // The output is a timestamped png under the external cache's temp folder; the folder is
        // created on first use.
        File file = new File(getExternalCacheDir(), "/temp/" + System.currentTimeMillis() + ".png");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri outPutUri = Uri.fromFile(file);

        takePhotoHelper.setOutputSize(200);
        takePhotoHelper.prepare();

        // Position 0 takes a photo into the file above and position 1 picks one image; either
        // result returns on code 180.
        if (position == 0) {
            takePhotoHelper.takePhoto(outPutUri);
        } else if (position == 1) {
            takePhotoHelper.pickImages(1);
        }

    }
}
