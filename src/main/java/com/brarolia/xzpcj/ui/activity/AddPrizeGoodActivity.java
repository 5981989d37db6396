/*
 * Lets the user create or edit a prize item with a name and a grid of at most nine photos, where
 * an empty-path TImage at the end of the grid acts as the add cell. initData fills the grid from a
 * Prize passed in the intent and adds that add cell. Photos picked through RxBus code 161 are
 * compressed and placed before it. Saving turns the grid into numbered files, downloading any
 * remote ones first, and calls publishPresenter.publish once the last file is ready. Permission
 * results and settings-dialog answers come back through RxBus codes 162 to 165.
 */
package com.brarolia.xzpcj.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.models.Image;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.Prize;
import com.brarolia.xzpcj.presenter.PublishPresenter;
import com.brarolia.xzpcj.common.adapter.ImageGridAdapter;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.common.dialog.ConfirmDialog;
import com.brarolia.xzpcj.util.ActivityUtils;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.DensityUtils;
import com.brarolia.xzpcj.util.ImageDownloader;
import com.brarolia.xzpcj.util.KeyboardUtils;
import com.brarolia.xzpcj.util.PermissionUtils;
import com.brarolia.xzpcj.util.ShapeUtils;
import com.brarolia.xzpcj.util.ToastUtils;
import com.brarolia.xzpcj.rxbus.EventThread;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.rxbus.RxSubscribe;
import com.brarolia.xzpcj.ui.widget.ImageDragCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.compress.CompressImage;
import org.devio.takephoto.compress.CompressImageImpl;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.uitl.TUtils;

public class AddPrizeGoodActivity extends BaseActivity2 {

    /**
     * The toast text depends on prizeId: it is empty for a new item and set from the Prize when
     * editing. RxBus code 172 is posted so that other subscribers learn of the change before this
     * screen closes.
     */
    @Override
    public void onRequestSuccess(String presenterTag, Object response) {
        if (TextUtils.isEmpty(prizeId)) ToastUtils.show("发布成功");
        else ToastUtils.show("修改成功");
        RxBus.getDefault().post(172, "");
        finish();
    }

    @Override
    public void onRequestError(String presenterTag, String code, String msg) {
        // Undoes the disable done before publishing, so the user can press save again.
        saveTextView.setEnabled(true);
        ToastUtils.show(msg);
    }

    @Override
    public void onRequestStart(String presenterTag) {

    }

    @Override
    public void onRequestFinish(String presenterTag) {

    }


    /**
     * All three callbacks are empty; an instance is attached to the name field in initData.
     */
    private class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    TextView backTextView;
    TextView saveTextView;
    private EditText prizeNameEdit;
    /**
     * Null for a new item. When set, it is sent as the "id" parameter and picks the edit toast.
     */
    private String prizeId;

    @Override
    public void onViewClick(View v, Object tag) {
        // Handles four view ids: save, back, a grid cell's delete icon and the grid cell itself.
        // For the two grid cases, tag holds the adapter position.
        int viewId = v.getId();
        if (viewId == R.id.save_tv) {
            if (TextUtils.isEmpty(prizeNameEdit.getText().toString().trim())) {
                showToast("请输入商品名称");
                return;
            }
            // The list ends with the add cell whenever fewer than nine photos are present, so a
            // size of one or less means no photo was chosen.
            if (images.size() <= 1) {
                showToast("至少发布一张图片~");
                return;
            }
            // Save stays disabled while files are gathered and published, so a second tap cannot
            // start another publish.
            showLoading(R.string.loading_hint, false);
            saveTextView.setEnabled(false);
            Map<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(prizeNameEdit.getText().toString().trim())) {
                params.put("prize_name", prizeNameEdit.getText().toString().trim());
            } else {
                params.put("prize_name", "");
            }
            if (!TextUtils.isEmpty(prizeId)) params.put("id", prizeId);
            // uploadCount starts at the list size and drops by one when the last entry has neither
            // a compressed nor an original path. For example, two photos plus the add cell give
            // size 3 and uploadCount 2, with keys image1 and image2. Nine photos have no add cell
            // and upload all nine.
            if ((uploadCount = images.size()) > 1) {
                String imgPath = images.get(uploadCount - 1).getCompressPath();
                // the trailing placeholder item carries no image and is not uploaded
                if (TextUtils.isEmpty(TextUtils.isEmpty(imgPath) ? images.get(uploadCount - 1).getOriginalPath() : imgPath)) uploadCount--;
                // publish runs only when the map reaches uploadCount entries. The call is
                // therefore made by whichever file arrives last, whether that is a local file here
                // or a downloaded one in the consumer.
                Map<String, File> imgs = new LinkedHashMap<>();
                for (int i = 0; i < uploadCount; i++) {
                    // Keys follow the grid position, so reordering by drag decides which file
                    // becomes image1.
                    String key = "image" + (i + 1);
                    String imagePath = images.get(i).getCompressPath();
                    if (TextUtils.isEmpty(imagePath)) imagePath = images.get(i).getOriginalPath();
                    if (!TextUtils.isEmpty(imagePath)) {
                        // Paths starting with "http" come from an existing Prize's photos. They
                        // are downloaded on a new thread, and the result is handled on the main
                        // thread and dropped once the activity is destroyed.
                        if (imagePath.startsWith("http")) {
                            Observable.just(imagePath).map(new Function<String, File>() {
                                @Override
                                public File apply(String filePath) throws Exception {
                                    File file = ImageDownloader.getInstance().download(filePath);
                                    // An RxJava 2 map may not emit null, so a failed download
                                    // becomes an empty-path File, which the consumer's exists()
                                    // check treats as failure.
                                    if (file == null) return new File("");
                                    return file;
                                }
                            }).subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                    .subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) throws Exception {
                                            // On a failed download the loading indicator is hidden
                                            // and the save button turned back on, so the user can
                                            // retry from this screen.
                                            if (file == null || !file.exists()) {
                                                hideLoading();
                                                saveTextView.setEnabled(true);
                                                showToast(R.string.base_info_error_img_hint2);
                                                return;
                                            }
                                            // Puts happen only on the main thread because of
                                            // observeOn, so several finishing downloads do not
                                            // write to the map at once.
                                            imgs.put(key, file);
                                            if (imgs.size() == uploadCount) publishPresenter.publish(imgs, params);
                                        }
                                    });
                        } else {
                            imgs.put(key, new File(imagePath));
                            if (imgs.size() == uploadCount) publishPresenter.publish(imgs, params);
                        }
                    }
                }
            } else {
                publishPresenter.publish(null, params);
            }
        } else if (viewId == R.id.back_tv) {
            finish();
        } else if (viewId == R.id.public_image_view_cancel) {
            imageDeleted = true;
            int position = (int) tag;
            images.remove(position);
            // Adds the add cell back when the list is empty or its last entry is a real photo. For
            // example, deleting one of nine photos leaves eight with a photo at the end, so an add
            // cell is appended to make nine entries.
            if ((images.size() <= 0) || (images.size() >= 9)) {
                images.add(TImage.of("", TImage.FromType.OTHER));
            } else if (!TextUtils.isEmpty(images.get(images.size() - 1).getOriginalPath())) {
                images.add(TImage.of("", TImage.FromType.OTHER));
            }
            imageAdapter.refresh();
        } else if (viewId == R.id.public_image_view) {
            int position = (int) tag;
            // Only a tap on the last cell opens the picker, and only when that cell is the add
            // cell. Taps on real photos do nothing here.
            if (position == images.size() - 1) {
                if (TextUtils.isEmpty(images.get(position).getOriginalPath())) {
                    if (cameraGranted) {
                        Intent intent = new Intent(this, PhotoActivity.class);
                        // 10 minus the list size is how many more photos fit. With three photos
                        // plus the add cell (size 4), the picker allows 6, for nine in total.
                        intent.putExtra("num", (9 + 1 - images.size()));
                        intent.putExtra("rxBusCode", 161);
                        startActivity(intent);
                    } else {
                        // On API 33 and above, READ_MEDIA_IMAGES takes the place of storage access
                        // and the result goes straight to code 164. Older versions go through 165,
                        // which then asks for the camera under 164.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            PermissionUtils.request(this, 164, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
                        } else {
                            PermissionUtils.request(this, 165, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the grid's model, which save, delete, the picker callback and the compress callback
     * all edit in place. Its last entry is the add cell while fewer than nine photos are present.
     */
    List<TImage> images = new ArrayList<>();
    ImageGridAdapter imageAdapter;
    RecyclerView imageList;

    @Override
    public void initData() {
        publishPresenter = new PublishPresenter(presenterTag, this);
        textWatcher = new EmptyTextWatcher();
        prizeNameEdit.addTextChangedListener(textWatcher);
        // Lets the @RxSubscribe methods receive codes 161 to 165; the registration is undone in
        // onDestroy.
        RxBus.getDefault().register(this);
        KeyboardUtils.bind(prizeNameEdit);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        imageList.setHasFixedSize(true);
        imageList.setLayoutManager(layoutManager);
        imageAdapter = new ImageGridAdapter(this, this);
        imageList.setAdapter(imageAdapter);
        ImageDragCallback dragCallback = new ImageDragCallback();
        dragCallback.setAdapter(imageAdapter);
        // Lets grid cells be dragged to reorder them, which changes the upload key order.
        new ItemTouchHelper(dragCallback).attachToRecyclerView(imageList);
        prize = (Prize) getIntent().getSerializableExtra("PrizeGood");
        if (prize != null) {
            // When this screen is returned to and onActivityReenter has stored a bundle, the
            // shared element is remapped to the grid child at the returned "index", keyed by that
            // photo's path. The bundle is then cleared, so it is used only once.
            ActivityCompat.setExitSharedElementCallback(this, new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    if (reenterBundle != null) {
                        int index = reenterBundle.getInt("index", 0);
                        sharedElements.clear();
                        names.clear();
                        sharedElements.put(prize.getPhoto().split("\\|")[index], imageList.getChildAt(index));
                        reenterBundle = null;
                    }
                }
            });
            prizeNameEdit.setText(prize.getPrize_name());
            // The photo field holds paths joined by "|". It is escaped because split takes a
            // regex.
            photoPaths = prize.getPhoto().split("\\|");
            prizeId = prize.getId();
            for (int i = 0; i < photoPaths.length; i++) {
                images.add(TImage.of(photoPaths[i], TImage.FromType.OTHER));
            }
        }
        if (images != null) {
            // The add cell is appended only below nine photos. A prize with 3 photos gives 4
            // entries, while one with 9 gives no add cell.
            if (images.size() < 9) {
                images.add(images.size(), TImage.of("", TImage.FromType.OTHER));
                imageAdapter.setData(images, true);
            } else {
                imageAdapter.setData(images, true);
            }
        } else {
            images = new ArrayList<>();
            images.add(images.size(), TImage.of("", TImage.FromType.OTHER));
            imageAdapter.setData(images, true);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    String presenterTag = "AddPrizeGoodPresenter";
    PublishPresenter publishPresenter;

    /**
     * Final step of the permission chain, where "1" means granted. cameraGranted lets later taps
     * on the add cell skip the request.
     */
    @RxSubscribe(code = 164, observeOnThread = EventThread.MAIN)
    public void cameraPermission(String state) {
        if ("1".equals(state)) {
            cameraGranted = true;
            Intent intent = new Intent(this, PhotoActivity.class);
            // This matches the count in onViewClick, and lets the picker start once the grant
            // arrives.
            intent.putExtra("num", (9 + 1 - images.size()));
            intent.putExtra("rxBusCode", 161);
            startActivity(intent);
        } else {
            // The dialog is built with id 163 and tag "2". cameraFaile, subscribed to 163, opens
            // the app settings when it receives "2".
            showPermissionDialog(163, "相机权限被拒绝,是否去设置",
                    getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }

    /**
     * The number of files the current save must gather. It is shared by the save loop and the
     * asynchronous download consumers.
     */
    int uploadCount;

    /**
     * 拍摄的照片回调
     */
    @RxSubscribe(code = 161, observeOnThread = EventThread.MAIN)
    public void photoSelect(ArrayList<Image> images) {
        showLoading(R.string.loading_hint, true);
        int num = images.size();
        // The parameter hides the images field. When more than nine photos arrive, only the last
        // picked one is dropped.
        if (num > 9) images.remove(num - 1);
        ArrayList<TImage> list = TUtils.getTImagesWithImages(images, TImage.FromType.OTHER);
        int maxWidth = DensityUtils.getScreenWidth();
        int maxHeight = DensityUtils.getScreenHeight();
        // Compression targets at most 200 * 1024 bytes per photo and caps pixels at the larger
        // screen dimension. For example, a 1080 by 2340 screen gives a cap of 2340.
        CompressImageImpl.of(this, new CompressConfig.Builder().setMaxSize(200 * 1024).setMaxPixel(maxWidth < maxHeight ? maxHeight : maxWidth).enableReserveRaw(true).create(), list, new CompressImage.CompressListener() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> images) {
                hideLoading();
                // Inserting at size minus 1 puts new photos before the add cell. With only the add
                // cell present, three photos land at positions 0 to 2 and the add cell moves to 3.
                AddPrizeGoodActivity.this.images.addAll(AddPrizeGoodActivity.this.images.size() - 1, images);
                int num = AddPrizeGoodActivity.this.images.size();
                // Going over nine entries means the grid is full, so the last entry, the add cell,
                // is removed. For example, 8 photos plus the add cell plus 1 new photo makes 10
                // entries, which drops back to 9 photos.
                if (num > 9) AddPrizeGoodActivity.this.images.remove(num - 1);
                imageAdapter.setData(AddPrizeGoodActivity.this.images, true);
            }

            @Override
            public void onCompressFailed(ArrayList<TImage> images, String msg) {
                hideLoading();
                // The grid is left unchanged when compression fails.
                ToastUtils.show("图片有误，请重新选择");
            }
        }).compress();
    }

    /**
     * 照片写权限
     */
    @RxSubscribe(code = 165, observeOnThread = EventThread.MAIN)
    public void storagePermission(String state) {
        if ("1".equals(state)) {
            // With storage granted, only the camera is requested next, under code 164, whose
            // handler opens the picker.
            PermissionUtils.request(this, 164, Manifest.permission.CAMERA);
        } else {
            showPermissionDialog(162, "读写手机内部存储权限被拒绝,是否去设置",
                    getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }

    boolean imageDeleted = false;

    /**
     * Answers dialog 162 from storagePermission and opens app settings when the state is "2".
     */
    @RxSubscribe(code = 162, observeOnThread = EventThread.MAIN)
    public void writeFaile(String state) {
        if (TextUtils.equals("2", state)) {
            ActivityUtils.openAppSettings(this);
        }
    }

    @RxSubscribe(code = 163, observeOnThread = EventThread.MAIN)
    public void cameraFaile(String state) {
        if (TextUtils.equals("2", state)) {
            ActivityUtils.openAppSettings(this);
        }
    }

    boolean cameraGranted = false;
    EmptyTextWatcher textWatcher;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_prize_good;
    }

    @Override
    public void initListener() {
        // Grid cells reach onViewClick through the adapter, which was given this activity in
        // initData.
        ClickUtils.setOnClick(saveTextView, this);
        ClickUtils.setOnClick(backTextView, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        imageList = findViewById(R.id.activity_release_trend_rv);
        prizeNameEdit = findViewById(R.id.edittext);
        saveTextView = findViewById(R.id.save_tv);
        backTextView = findViewById(R.id.back_tv);
        ShapeUtils.setShapeBackground(saveTextView, 0.0F, 0, 4, R.color.color_f44c4c);
    }

    private Prize prize;

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Copies the returning intent's extras; onMapSharedElements reads "index" from this copy.
        reenterBundle = new Bundle(data.getExtras());
    }

    private Bundle reenterBundle;

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    String[] photoPaths;

    /**
     * Shows a ConfirmDialog with the given id, message and button labels, and attaches tag as its
     * data.
     */
    public void showPermissionDialog(int id, String message, String negative, String positive, Object tag, boolean hidden) {
        ConfirmDialog dialog = new ConfirmDialog(AddPrizeGoodActivity.this, id, message, negative, positive, false);
        dialog.setData(tag);
        dialog.show();
    }
}
