/*
 * Lets the user build, reorder and save an ordered list of PrizeJieSao items. The item types are 1
 * (text), 2 (a group of small images ending in an empty placeholder slot), 3 (one large image),
 * and 4 or 5 (an account picked on another screen). prizeItems is the list PrizeJieSaoAdapter2
 * renders, and row clicks come back to onViewClick with an adapter position or a "slot|group"
 * string. Camera, picker, permission, dialog and chooser results come back over RxBus to the
 * @RxSubscribe methods, and selectedPosition carries the target item across those round trips. On
 * save, each image gets a name "imgN" that replaces its item's data, remote images are downloaded
 * first, and once the file map holds every counted image the list is serialized with Jackson and
 * passed to SavePresenter with files sorted by N. When a jieSaoId is given, DetailPresenter loads
 * the items, and small images are downloaded and copied locally before the list is shown.
 */
package com.brarolia.xzpcj.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.models.Image;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.bean.PrizeJieSao;
import com.brarolia.xzpcj.bean.PrizePeople;
import com.brarolia.xzpcj.presenter.DetailPresenter;
import com.brarolia.xzpcj.presenter.SavePresenter;
import com.brarolia.xzpcj.common.adapter.ImageAdapter;
import com.brarolia.xzpcj.common.adapter.PrizeJieSaoAdapter2;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.common.dialog.CameraHelper;
import com.brarolia.xzpcj.common.dialog.ConfirmDialog;
import com.brarolia.xzpcj.common.dialog.ImageSourceDialog;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.compress.CompressImage;
import org.devio.takephoto.compress.CompressImageImpl;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.uitl.TUtils;

/**
 * Besides the layout hooks it overrides, the class receives presenter callbacks in onRequestStart,
 * onRequestFinish, onRequestError and onRequestSuccess, and the tag string tells which presenter
 * answered.
 */
public class AddPrizeJieSaoActivity extends BaseActivity2
{


    PublicTitle titleBar;
    EditText titleEdit;

    ImageView clearIcon;
    ImageView addImageIcon;
    ImageView addTitleIcon;
    ImageView addCopyIcon;
    RecyclerView recyclerView;
    PrizeJieSaoAdapter2 itemAdapter;
    /**
     * This list object is handed to itemAdapter in initView and changed in place by every add,
     * move and delete, each followed by a notify. onRequestSuccess replaces the reference, and the
     * adapter only sees the new list after setItems.
     */
    private List<PrizeJieSao> prizeItems = new ArrayList<>();
    private ImageSourceDialog imageSourceDialog;
    ImageAdapter imageAdapter;
    /**
     * Refers to the file list of the most recently created small-image group, or to the last group
     * built while loading. takePhotoResult reads its size to limit how many images can be picked.
     */
    List<TImage> selectedImages = new ArrayList<>();

    /**
     * Set from the compressed path of a photo result and stored in the new type 3 item.
     */
    private File lastPhotoFile;

    private Bundle restoredBundle;
    private View placeholderView;
    private int reservedCount;
    PhotoPickerHelper photoPicker;
    SavePresenter savePresenter;
    /**
     * Passed to SavePresenter and compared in onRequestSuccess to recognise a finished save.
     */
    String addPresenterTag = "AddPrizeJieSaoPresenter";
    DetailPresenter detailPresenter;
    /**
     * Passed to DetailPresenter and compared in onRequestSuccess to recognise the loaded record.
     */
    String detailPresenterTag = "PrizeJieSaoDetailPresenter";
    private String jieSaoId;
    private String jieSaoTitle = "";
    /**
     * Only cameraPermission sets this to true, and nothing resets it. Once the camera permission
     * is granted, later clicks on the add-image icon open the source dialog without asking again.
     */
    boolean cameraPermissionGranted = false;
    boolean takingPhoto = false;
    private PrizeJieSao draftPrize;
    /**
     * Index of the item that the latest row action targets. clear (code 190) and the compression
     * callback in photoSelect read it later, so another row tap before those answers arrive
     * changes which item they touch.
     */
    private int selectedPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_prize_jiesao;
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    /**
     * Dispatches the title-bar and icon clicks wired in initListener and the row clicks raised by
     * the adapters. obj is an Integer position for move and delete, and a "slot|group" string for
     * image cells.
     */
    @Override
    public void onViewClick(View v, Object obj) {
        if (v.getId() == R.id.public_title_left) {
            //返回
            finish();
        } else if (v.getId() == R.id.public_title_right) {
            //保存
            if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                ToastUtils.show("请填写模版名称");
                return;
            }

            // Every item is validated before anything is uploaded, so a single incomplete item
            // stops the save before any name is rewritten.
            if (prizeItems.size() > 0) {

                for (int i = 0; i < prizeItems.size(); i++) {
                    if (prizeItems.get(i).getType() == 1) {
                        if (TextUtils.isEmpty(prizeItems.get(i).getData())) {
                            ToastUtils.show("请输入文字");
                            return;
                        }
                    } else if (prizeItems.get(i).getType() == 2) {
                        // The trailing placeholder counts as one entry, so a group needs at least
                        // two entries to pass. For example, [photo, placeholder] has size 2 and
                        // passes, while [placeholder] alone fails. When editing, the message asks
                        // the user to retry later, since the group's list is filled by downloads
                        // that may still be running.
                        if (prizeItems.get(i).getFileList() == null || prizeItems.get(i).getFileList().size() <= 1) {
                            if(TextUtils.isEmpty(jieSaoId)){
                                ToastUtils.show("请上传小图");
                            }else{
                                ToastUtils.show("图片正在下载,请稍后重试");
                            }

                            return;
                        }
                    } else if (prizeItems.get(i).getType() == 3) {
                        // A large image passes when it has either a local file or a stored URL in
                        // its data.
                        if (prizeItems.get(i).getFile() == null) {
                            if (TextUtils.isEmpty(prizeItems.get(i).getData())) {
                                ToastUtils.show("请上传大图");
                                return;
                            }

                        }
                    }
                }

                // Save stays disabled until onRequestSuccess or onRequestError runs. Until
                // then, a second tap cannot start another upload.
                titleBar.getRightTv().setEnabled(false);
                showLoading(R.string.loading_hint, false);

                // Maps each "imgN" name to its file. Local files go in right away and downloaded
                // files go in from callbacks. The request is sent when the map's size reaches
                // imgCount.
                LinkedHashMap<String, File> imgMap = new LinkedHashMap<>();
                // imgCount is the number of files the request must carry. A type 3 item counts 1,
                // and a type 2 group counts its entries after its trailing placeholder is removed.
                // For example, [a, b, placeholder] loses the placeholder and counts 2.
                int imgCount = 0;
                for (int i = 0; i < prizeItems.size(); i++) {
                    if (prizeItems.get(i).getType() == 3) {
                        imgCount++;
                    } else if (prizeItems.get(i).getType() == 2) {
                        if (prizeItems.get(i).getFileList().get(prizeItems.get(i).getFileList().size() - 1) == null || TextUtils.isEmpty(prizeItems.get(i).getFileList().get(prizeItems.get(i).getFileList().size() - 1).getOriginalPath())) {
                            prizeItems.get(i).getFileList().remove(prizeItems.get(i).getFileList().size() - 1);
                            imgCount += prizeItems.get(i).getFileList().size();
                        } else {
                            imgCount += prizeItems.get(i).getFileList().size();
                        }
                    }
                    Log.e("dev", "最后位置" + imgCount);
                }
                // Names are handed out in list order starting at img1, and imgIndex only advances
                // when an image is actually named. For example, with items [text, large, group of
                // two], the large image becomes img1 and the group's data becomes "img2|img3".
                int imgIndex = 1;
                for (int i = 0; i < prizeItems.size(); i++) {
                    // The name is built on every pass, but only type 3 items use it and advance
                    // the index.
                    String imgName = "img" + imgIndex;
                    if (prizeItems.get(i).getType() == 3) {
                        File file = null;
                        String imgUrl = "";
                        // With no local file, the data holds a URL. The name replaces it
                        // immediately so that the later serialization carries the name, and
                        // finalImgUrl keeps the URL so it can be restored if the download fails.
                        if (prizeItems.get(i).getFile() == null) {
                            imgUrl = prizeItems.get(i).getData();
                            prizeItems.get(i).setData(imgName);//设置资源名标记
                            imgIndex++;
                            Log.e("dev", "大图链接" + imgName);
                            int finalI = i;
                            int finalImgCount = imgCount;
                            String finalImgUrl = imgUrl;
                            if (file == null) {
                                // The download runs on a new thread and its result arrives on the
                                // main thread. bindUntilEvent drops the result if the activity is
                                // destroyed first. A URL that does not start with http is not
                                // downloaded here.
                                if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http")) {
                                    Observable.just(imgUrl).map(new Function<String, File>() {
                                        @Override
                                        public File apply(String pathValue) throws Exception {
                                            File file = ImageDownloader.getInstance().download(pathValue);
                                            if (file == null) {
                                                // RxJava 2 does not allow map to return null, so a
                                                // failed download becomes new File(""). That file
                                                // does not exist, which sends the callback to the
                                                // failure branch.
                                                file = new File("");
                                            }
                                            return file;
                                        }
                                    }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).compose(this.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File imgFile) {

                                            if (imgFile != null && imgFile.exists()) {
                                                // The item keeps the downloaded file, so a save
                                                // retried after a server error uploads it again.
                                                prizeItems.get(finalI).setFile(imgFile);
                                                imgMap.put(imgName, imgFile);
                                                Log.e("dev", "大图链接大小" + imgMap.size() + "==" + finalI + "==" + finalImgCount);
                                                // Downloads and local files finish in any order, so
                                                // whichever step fills the map last sends the
                                                // request. By then every image item's data already
                                                // holds its name.
                                                if (imgMap.size() >= finalImgCount) {
                                                    ObjectMapper objectMapper = new ObjectMapper();
                                                    String json = null;
                                                    try {
                                                        json = objectMapper.writeValueAsString(prizeItems);
                                                    } catch (JsonProcessingException e) {
                                                        e.printStackTrace();
                                                    }

                                                    Map<String, String> map = new HashMap<>();
                                                    map.put("data", json);    //文本内容
                                                    map.put("title", titleEdit.getText().toString().trim());    //标题
                                                    if (!TextUtils.isEmpty(jieSaoId)) {
                                                        map.put("id", jieSaoId);    //id
                                                    }
                                                    Log.e("dev", "大图链接");
                                                    // sortImagesByIndex orders the files by their
                                                    // numeric suffix, so the upload order follows the
                                                    // img1, img2, ... names written into the items.
                                                    savePresenter.save(sortImagesByIndex(imgMap), map);
                                                }
                                            } else {
                                                // The item gets its URL back and Save is enabled
                                                // again, so the user can retry.
                                                prizeItems.get(finalI).setData(finalImgUrl);
                                                titleBar.getRightTv().setEnabled(true);
                                                hideLoading();
                                                showToast(R.string.base_info_error_img_hint2);
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            // A local large image is named and added to the map at once.
                            file = prizeItems.get(i).getFile();
                            prizeItems.get(i).setData(imgName);
                            imgIndex++;
                            imgMap.put(imgName, file);
                            Log.e("dev", "大图文件" + imgName);
                            Log.e("dev", "大图文件大小" + imgMap.size());
                            // For example, with imgCount 1 and one local large image, the map
                            // reaches size 1 here and the request is sent immediately.
                            if (imgMap.size() >= imgCount) {
                                ObjectMapper objectMapper = new ObjectMapper();
                                String json = null;
                                try {
                                    json = objectMapper.writeValueAsString(prizeItems);
                                } catch (JsonProcessingException e) {
                                    e.printStackTrace();
                                }

                                Map<String, String> map = new HashMap<>();
                                map.put("data", json);    //文本内容
                                map.put("title", titleEdit.getText().toString().trim());    //标题
                                if (!TextUtils.isEmpty(jieSaoId)) {
                                    map.put("id", jieSaoId);    //id
                                }
                                Log.e("dev", "大图文件");
                                savePresenter.save(sortImagesByIndex(imgMap), map);
                            }
                        }


                    } else if (prizeItems.get(i).getType() == 2) {
                        // A group with no file list keeps its images as "|"-separated URLs in its
                        // data. Each URL takes the next imgN name, which is appended to whatever
                        // the data currently holds.
                        if (prizeItems.get(i).getFileList() == null || prizeItems.get(i).getFileList().size() <= 0) {
                            String[] images = prizeItems.get(i).getData().split("\\|");
                            for (int j = 0; j < images.length; j++) {
                                String imgData = prizeItems.get(i).getData();
                                // Empty data and the literal string "null" are both treated as
                                // empty, so the first name is written without a leading separator.
                                if (TextUtils.isEmpty(imgData) || TextUtils.equals("null", imgData)) {
                                    imgData = "";
                                }
                                String smallImgName = "img" + imgIndex;
                                imgIndex++;
                                String markedData = TextUtils.isEmpty(imgData) ? imgData + smallImgName : imgData + "|" + smallImgName;
                                prizeItems.get(i).setData(markedData);//设置资源名标记
                                Log.e("dev", "小图链接" + markedData);
                                String imgUrl = images[j];
                                int finalI = i;
                                int finalJ = j;
                                int finalImgCount = imgCount;
                                // Only http entries are downloaded. Other entries still take a
                                // name but never add a file to the map.
                                if (imgUrl.startsWith("http")) {
                                    Observable.just(imgUrl).map(new Function<String, File>() {
                                        @Override
                                        public File apply(String pathValue) throws Exception {
                                            File file = ImageDownloader.getInstance().download(pathValue);
                                            if (file == null) {
                                                file = new File("");
                                            }
                                            return file;
                                        }
                                    }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).compose(this.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File imgFile) {

                                            if (imgFile != null && imgFile.exists()) {
                                                imgMap.put(smallImgName, imgFile);

                                                Log.e("dev", "小图链接大小" + imgMap.size() + "==" + finalI + "==" + finalImgCount);
                                                // Only the callback for the group's last URL checks
                                                // whether the map is complete. Earlier callbacks
                                                // just add their file.
                                                if (finalJ == images.length - 1) {
                                                    if (imgMap.size() >= finalImgCount) {
                                                        ObjectMapper objectMapper = new ObjectMapper();
                                                        String json = null;
                                                        try {
                                                            json = objectMapper.writeValueAsString(prizeItems);
                                                        } catch (JsonProcessingException e) {
                                                            e.printStackTrace();
                                                        }

                                                        Map<String, String> map = new HashMap<>();
                                                        map.put("data", json);    //文本内容
                                                        map.put("title", titleEdit.getText().toString().trim());    //标题
                                                        if (!TextUtils.isEmpty(jieSaoId)) {
                                                            map.put("id", jieSaoId);    //id
                                                        }
                                                        Log.e("dev", "小图链接");
                                                        savePresenter.save(sortImagesByIndex(imgMap), map);
                                                    }
                                                }

                                            } else {
                                                // On failure Save is enabled again so the user can
                                                // retry. The group's data keeps the names that were
                                                // appended to it.
                                                titleBar.getRightTv().setEnabled(true);
                                                hideLoading();
                                                showToast(R.string.base_info_error_img_hint2);
                                            }
                                        }
                                    });
                                }

                            }
                        } else {

                            // Files already picked for this group are added to imgMap at once. The
                            // compressed path is preferred, and the original path is used when no
                            // compressed copy exists. The group's names are written afresh on
                            // every save.
                            prizeItems.get(i).setData("");
                            for (int j = 0; j < prizeItems.get(i).getFileList().size(); j++) {
                                if (j < prizeItems.get(i).getFileList().size()) {

                                    String imgData = prizeItems.get(i).getData();
                                    if (TextUtils.isEmpty(imgData) || TextUtils.equals("null", imgData)) {
                                        imgData = "";
                                    }
                                    String smallImgName = "img" + imgIndex;
                                    imgIndex++;
                                    String markedData = TextUtils.isEmpty(imgData) ? imgData + smallImgName : imgData + "|" + smallImgName;
                                    Log.e("dev", "小图文件" + markedData + "=========" + imgIndex);
                                    prizeItems.get(i).setData(markedData);//设置资源名标记
                                    File file = new File(TextUtils.isEmpty(prizeItems.get(i).getFileList().get(j).getCompressPath()) ? prizeItems.get(i).getFileList().get(j).getOriginalPath() : prizeItems.get(i).getFileList().get(j).getCompressPath());

                                    imgMap.put(smallImgName, file);
                                    Log.e("dev", "小图文件大小" + imgMap.size() + "==" + i + "==" + imgCount);
                                    // Completeness is checked only after the group's last file has
                                    // been added. For example, a group of two files checks once,
                                    // at j == 1.
                                    if (j == prizeItems.get(i).getFileList().size() - 1) {
                                        if (imgMap.size() >= imgCount) {
                                            ObjectMapper objectMapper = new ObjectMapper();
                                            String json = null;
                                            try {
                                                json = objectMapper.writeValueAsString(prizeItems);
                                            } catch (JsonProcessingException e) {
                                                e.printStackTrace();
                                            }

                                            Map<String, String> map = new HashMap<>();
                                            map.put("data", json);    //文本内容
                                            map.put("title", titleEdit.getText().toString().trim());    //标题
                                            if (!TextUtils.isEmpty(jieSaoId)) {
                                                map.put("id", jieSaoId);    //id
                                            }
                                            Log.e("dev", "小图文件");
                                            savePresenter.save(sortImagesByIndex(imgMap), map);
                                        }
                                    }

                                }

                            }
                        }
                    } else {
                        // Text and account items carry no files. When the whole list has no
                        // images, the request goes out from here, once.
                        if (imgCount <= 0) {
                            ObjectMapper objectMapper = new ObjectMapper();
                            String json = null;
                            try {
                                json = objectMapper.writeValueAsString(prizeItems);
                            } catch (JsonProcessingException e) {
                                e.printStackTrace();
                            }

                            Map<String, String> map = new HashMap<>();
                            map.put("data", json);    //文本内容
                            map.put("title", titleEdit.getText().toString().trim());    //标题
                            if (!TextUtils.isEmpty(jieSaoId)) {
                                map.put("id", jieSaoId);    //id
                            }
                            Log.e("dev", "其他");
                            savePresenter.save(sortImagesByIndex(imgMap), map);
                            break;

                        }

                    }

                }
            } else {
                // An empty list is saved with only the title and the serialized empty list, and no
                // file map.
                ObjectMapper objectMapper = new ObjectMapper();
                String json = null;
                try {
                    json = objectMapper.writeValueAsString(prizeItems);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }

                Map<String, String> map = new HashMap<>();
                map.put("data", json);    //文本内容
                map.put("title", titleEdit.getText().toString().trim());    //标题
                if (!TextUtils.isEmpty(jieSaoId)) {
                    map.put("id", jieSaoId);    //id
                }
                Log.e("dev", "大图文件");
                savePresenter.save(null, map);
            }


        } else if (v.getId() == R.id.up_iv) {
            //上移
            selectedPosition = (int) obj;
            // The item is taken out and put back one slot earlier, so an item at index 2 ends up
            // at index 1 and the item it passed moves to 2.
            PrizeJieSao prizeJieSao = prizeItems.get(selectedPosition);
            prizeItems.remove(prizeJieSao);
            itemAdapter.notifyDataSetChanged();
            prizeItems.add(selectedPosition - 1, prizeJieSao);
            itemAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.down_iv) {
            //下移
            selectedPosition = (int) obj;
            // The same remove-and-insert as the up move, one slot later. An item at index 1 ends
            // up at index 2.
            PrizeJieSao prizeJieSao = prizeItems.get(selectedPosition);
            prizeItems.remove(prizeJieSao);
            itemAdapter.notifyDataSetChanged();
            prizeItems.add(selectedPosition + 1, prizeJieSao);
            itemAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.del_iv) {
            //删除
            selectedPosition = (int) obj;
            // The confirmation answers on code 190, and clear then removes the item at
            // selectedPosition.
            showConfirmDialog(190, "确定要删除该组件？", getString(R.string.dialog_cancel),
                    getString(R.string.dialog_sure), "2", true);

        } else if (v.getId() == R.id.public_image_view) {
            // obj is "slot|group". For example, "2|4" is slot 2 of the item at position 4.
            String[] select = ((String) obj).split("\\|");
            int position = Integer.parseInt(select[0]);
            selectedPosition = Integer.parseInt(select[1]);
            // Only a tap on the trailing empty placeholder opens the picker. Taps on real images
            // do nothing here. The picked images come back on code 161 to photoSelect.
            if (position == prizeItems.get(selectedPosition).getFileList().size() - 1 && TextUtils.isEmpty(prizeItems.get(selectedPosition).getFileList().get(position).getOriginalPath())) {
                Intent intent = new Intent(this, PhotoActivity.class);
                // The picker limit is based on the tapped group. For example, a fresh group holds
                // only the placeholder, so the limit is 4 - 1 = 3.
                intent.putExtra("num", (4 - prizeItems.get(selectedPosition).getFileList().size()));
                intent.putExtra("rxBusCode", 161);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.public_image_view_cancel) {
            String[] select = ((String) obj).split("\\|");
            int position = Integer.parseInt(select[0]);
            selectedPosition = Integer.parseInt(select[1]);
            // After a slot is removed, a placeholder is appended if the group became empty or
            // still holds three or more entries, or if its last entry is a real image. For
            // example, [a, b, c] minus b becomes [a, c], which ends in a real image, so it becomes
            // [a, c, placeholder].
            prizeItems.get(selectedPosition).getFileList().remove(position);
            if (prizeItems.get(selectedPosition).getFileList().size() <= 0 || prizeItems.get(selectedPosition).getFileList().size() >= 3) {
                prizeItems.get(selectedPosition).getFileList().add(TImage.of("", TImage.FromType.OTHER));
            } else {
                if (!TextUtils.isEmpty(prizeItems.get(selectedPosition).getFileList().get(prizeItems.get(selectedPosition).getFileList().size() - 1).getOriginalPath())) {
                    prizeItems.get(selectedPosition).getFileList().add(TImage.of("", TImage.FromType.OTHER));
                }

            }

            // Both adapters are notified, because the group's slots are drawn by imageAdapter
            // inside the row that itemAdapter draws.
            imageAdapter.notifyDataSetChanged();
            itemAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.clear_iv) {
            titleEdit.setText("");
        } else if (v.getId() == R.id.add_img_iv) {
            // The dialog is built on the first granted click and shown on every one. The dialog's
            // choice comes back on code 188.
            if (cameraPermissionGranted) {
                if (imageSourceDialog == null) {
                    imageSourceDialog = new ImageSourceDialog(this, 188);
                }
                imageSourceDialog.show();
            } else {
                // On API 33 and higher, image read access and camera are requested together, with
                // the answer on code 164. Below that, storage write access comes first on code
                // 165, and the camera is requested after it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    PermissionUtils.request(this, 164, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
                } else {
                    PermissionUtils.request(this, 165, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                }

            }

        } else if (v.getId() == R.id.add_title_iv) {
            // Appends an empty text item and then calls smoothScrollToPosition on the list with the
            // last adapter position.
            prizeItems.add(new PrizeJieSao(1));
            itemAdapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(itemAdapter.getItemCount() - 1);
        } else if (v.getId() == R.id.add_copy_iv) {
            // The chooser screen returns the chosen account on code 178, which choosePeople
            // handles.
            Intent intent = new Intent(this, PrizePeopleManagerActivity.class);
            intent.putExtra("isChoose", true);
            startActivity(intent);
        }
    }

    /**
     * Receives the answer from the dialog that cameraPermission opens on code 163. App settings
     * open only when the posted value is "2".
     */
    @RxSubscribe(code = 163, observeOnThread = EventThread.MAIN)
    public void cameraFaile(String result) {
        if (TextUtils.equals("2", result)) {
            ActivityUtils.openAppSettings(this);
        }
    }

    /**
     * Receives the camera permission result on code 164. "1" records the grant and shows the
     * image-source dialog. Any other value offers to open settings through a dialog that answers
     * on 163.
     */
    @RxSubscribe(code = 164, observeOnThread = EventThread.MAIN)
    public void cameraPermission(String action) {
        if ("1".equals(action)) {
            cameraPermissionGranted = true;
            if (imageSourceDialog == null) {
                imageSourceDialog = new ImageSourceDialog(this, 188);
            }
            imageSourceDialog.show();
        } else {
            showConfirmDialog(163, "相机权限被拒绝,是否去设置", getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true);
        }


    }


    @Override
    public void onRequestStart(String tag) {

    }

    @Override
    public void onRequestFinish(String tag) {

    }

    @Override
    public void onRequestError(String tag, String code, String detailMsg) {
        // Handles failures from either presenter. Save is enabled again and the loader is hidden
        // so that the user can retry.
        titleBar.getRightTv().setEnabled(true);
        hideLoading();
        ToastUtils.show(detailMsg);
    }

    /**
     * Receives the choice from ImageSourceDialog on code 188. 0 opens CameraHelper, which answers
     * on 160. 1 creates a new small-image group whose list starts with only the placeholder.
     */
    @RxSubscribe(code = 188, observeOnThread = EventThread.MAIN)
    public void check(int way) {
        if (way == 0) {
            takingPhoto = true;
            CameraHelper cameraHelper = new CameraHelper(this, 160);
            cameraHelper.show();
        } else if (way == 1) {
            takingPhoto = false;
            if (imageAdapter == null) {
                imageAdapter = new ImageAdapter(this, this);
            }
            selectedImages = new ArrayList<>();
            selectedImages.add(selectedImages.size(), TImage.of("", TImage.FromType.OTHER));
            // The same list object is given to imageAdapter and to the new type 2 item, and
            // selectedImages now refers to it.
            imageAdapter.setImages(selectedImages);
            prizeItems.add(new PrizeJieSao(2, selectedImages));
            itemAdapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(itemAdapter.getItemCount() - 1);

        }
    }

    /**
     * PhotoPickerHelper posts its results on 189, which initView sets. getPhotoSuc and
     * getPhotoFaile both listen on 189 and differ only in parameter type. A success adds a type 3
     * item built from the compressed file.
     */
    @RxSubscribe(code = 189, observeOnThread = EventThread.MAIN)
    public void getPhotoSuc(TResult result) {
        lastPhotoFile = new File(result.getImage().getCompressPath());
        prizeItems.add(new PrizeJieSao(3, lastPhotoFile));
        itemAdapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(itemAdapter.getItemCount() - 1);
    }

    /**
     * Undoes the RxBus registration made in initView, so no RxBus handler runs after the activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @RxSubscribe(code = 189, observeOnThread = EventThread.MAIN)
    public void getPhotoFaile(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * An account whose type is 1 becomes an item of type 5, and any other account type becomes an
     * item of type 4.
     */
    @RxSubscribe(code = 178, observeOnThread = EventThread.MAIN)
    public void choosePeople(PrizePeople prizePeople) {
        if (prizePeople.getType() == 1) {
            prizeItems.add(new PrizeJieSao(5, prizePeople.getAccount()));
            itemAdapter.notifyDataSetChanged();
        } else {
            prizeItems.add(new PrizeJieSao(4, prizePeople.getAccount()));
            itemAdapter.notifyDataSetChanged();
        }
        recyclerView.smoothScrollToPosition(itemAdapter.getItemCount() - 1);
    }

    /**
     * Receives the storage permission result on code 165, used below API 33. A grant moves on to
     * the camera request, whose answer goes to cameraPermission on 164. A denial offers settings
     * through a dialog that answers on 162.
     */
    @RxSubscribe(code = 165, observeOnThread = EventThread.MAIN)
    public void storagePermission(String action) {
        if ("1".equals(action)) {
            PermissionUtils.request(this, 164, Manifest.permission.CAMERA);
        } else {
            showConfirmDialog(162, "读写手机内部存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true);
        }
    }

    /**
     * Receives the answer from the storage-denied dialog on code 162. App settings open only when
     * the value is "2".
     */
    @RxSubscribe(code = 162, observeOnThread = EventThread.MAIN)
    public void writeFaile(String action) {
        if (TextUtils.equals("2", action)) {
            ActivityUtils.openAppSettings(this);
        }
    }

    /**
     * With a jieSaoId the screen edits an existing record. Its items arrive in onRequestSuccess
     * under detailPresenterTag. Without one, the screen starts empty.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        jieSaoId = intent.getStringExtra("jieSaoId");
        jieSaoTitle = intent.getStringExtra("jieSaoTitle");
        // Both presenters are created before the detail request, because the detail result is
        // routed back to onRequestSuccess by detailPresenterTag.
        savePresenter = new SavePresenter(addPresenterTag, this);
        detailPresenter = new DetailPresenter(detailPresenterTag, this);
        if (!TextUtils.isEmpty(jieSaoId)) {
            detailPresenter.getDetail(jieSaoId);
        }
    }

    @Override
    public void initListener() {
        // Every click goes through ClickUtils to onViewClick, which tells the views apart by id.
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(titleBar.getRightTv(), this);
        ClickUtils.setOnClick(clearIcon, this);
        ClickUtils.setOnClick(addImageIcon, this);
        ClickUtils.setOnClick(addTitleIcon, this);
        ClickUtils.setOnClick(addCopyIcon, this);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the title field has text.
                if (s.length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The photo picker is set up from the saved state and told to post its results on 189. It
        // then gets the lifecycle callbacks forwarded below.
        photoPicker = new PhotoPickerHelper(this);
        photoPicker.onCreate(savedInstanceState);
        photoPicker.setRxBusCode(189);
        // Registration happens before the views and adapters are set up, and onDestroy removes it.
        RxBus.getDefault().register(this);
        titleBar = findViewById(R.id.public_title_fl);
        titleEdit = findViewById(R.id.title_et);
        clearIcon = findViewById(R.id.clear_iv);
        addImageIcon = findViewById(R.id.add_img_iv);
        addTitleIcon = findViewById(R.id.add_title_iv);
        addCopyIcon = findViewById(R.id.add_copy_iv);
        recyclerView = findViewById(R.id.jiesao_rv);
        StatusBarUtils.setStatusBarColor(this, R.color.color_ffffff);
        StatusBarUtils.setLightMode(this, true);
        // Styles the right-hand title-bar text as a padded Save button with a shaped background,
        // and sets its text and size.
        titleBar.setPadding(0, 0, 0, 0);
        titleBar.setTitleTv("设置抽奖介绍");
        titleBar.showRightTv();
        titleBar.setRightText(0, "保存");
        titleBar.getRightTv().setTextSize(13f);
        titleBar.getRightTv().setTextColor(getResources().getColor(R.color.color_ffffff));
        titleBar.getRightTv().setPadding(DensityUtils.dp2px(14f), DensityUtils.dp2px(8f), DensityUtils.dp2px(14f), DensityUtils.dp2px(8f));
        ShapeUtils.setShapeBackground(titleBar.getRightTv(), 0f, 0, 3, R.color.color_f44c4c);
        itemAdapter = new PrizeJieSaoAdapter2(this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(itemAdapter);
        // The adapter now holds the prizeItems list object, so later in-place changes appear after
        // each notify.
        itemAdapter.setItems(prizeItems);
    }

    @Override
    public void onActivityReenter(int requestCode, Intent data) {
        super.onActivityReenter(requestCode, data);
        // Keeps a copy of the extras returned when a shared-element activity re-enters.
        restoredBundle = new Bundle(data.getExtras());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to photoPicker first, so that camera and gallery results reach it
        // and come back on 189.
        photoPicker.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the permission answers to photoPicker first, so that it can carry on with its
        // camera or gallery request.
        photoPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets photoPicker store its state in the same bundle that initView later passes back to
        // it.
        photoPicker.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Receives the mode from CameraHelper on code 160. A new output file is created under the
     * external cache's temp folder, named by the current time in milliseconds, and its parent
     * folder is created if needed.
     */
    @RxSubscribe(code = 160, observeOnThread = EventThread.MAIN)
    public void takePhotoResult(int way) {
        File outputFile = new File(getExternalCacheDir(), "/temp/" + System.currentTimeMillis() + ".png");
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }
        Uri uri = Uri.fromFile(outputFile);
        photoPicker.setOutputSize(200);
        photoPicker.prepare();
        // 0 takes a photo into that file. 1 picks up to 4 minus the size of selectedImages. For
        // example, a fresh group holding only its placeholder allows 3.
        if (way == 0) {
            photoPicker.takePhoto(uri);
        } else if (way == 1) {
            photoPicker.pickImages(4 - selectedImages.size());
        }


    }

    // 存储图片到本地
    public void copyFile(File sourceFile, File targetFile) {

        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(sourceFile);
            output = new FileOutputStream(targetFile);
            int len = -1;
            byte[] buffer = new byte[1024];
            while ((len = input.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the images chosen in PhotoActivity on code 161 and compresses them before they join
     * the group at selectedPosition.
     */
    @RxSubscribe(code = 161, observeOnThread = EventThread.MAIN)
    public void photoSelect(ArrayList<Image> images) {
        int screenWidth = DensityUtils.getScreenWidth();
        int screenHeight = DensityUtils.getScreenHeight();
        showLoading(R.string.loading_hint, true);
        ArrayList<TImage> imgs = TUtils.getTImagesWithImages(images, TImage.FromType.OTHER);
        // Images are compressed to at most 200 KB and to the screen's longer side in pixels. The
        // raw file is kept as well.
        CompressConfig compressConfig = new CompressConfig.Builder()
                //设置最大大小
                .setMaxSize(200 * 1024)
                //设置最大像素，单位为 px
                .setMaxPixel(screenWidth < screenHeight ? screenHeight : screenWidth)
                //设置不压缩原图
                .enableReserveRaw(true)
                .create();
        CompressImageImpl.of(AddPrizeJieSaoActivity.this, compressConfig, imgs, new CompressImage.CompressListener() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> imgs) {
                hideLoading();
                List<TImage> files = prizeItems.get(selectedPosition).getFileList();
                // The new images are inserted before the trailing placeholder at index size - 1.
                files.addAll(prizeItems.get(selectedPosition).getFileList().size() - 1, imgs);
                prizeItems.get(selectedPosition).setFileList(files);
                int fileCount = prizeItems.get(selectedPosition).getFileList().size();
                // Once a group has more than three entries, its last entry, the placeholder, is
                // dropped. For example, [a, placeholder] plus two images becomes [a, x, y,
                // placeholder], which has size 4, so the result is [a, x, y].
                if (fileCount > 3) {
                    prizeItems.get(selectedPosition).getFileList().remove(fileCount - 1);
                }
                itemAdapter.notifyDataSetChanged();

            }

            //压缩失败
            @Override
            public void onCompressFailed(ArrayList<TImage> images, String msg) {
                hideLoading();
                ToastUtils.show("图片有误，请重新选择");
            }
        }).compress();
    }
    /**
     * imgs holds one slot list per type 2 item of the loaded record. index holds the position of
     * that item in prizeItems, and both lists are kept aligned by j.
     */
    List<List<TImage>> imgs = new ArrayList<>();
    List<Integer> index = new ArrayList<>();
    /**
     * Counts the downloads that have answered, whether they succeeded or failed, and is compared
     * with totalSize.
     */
    int downloadCount = 0;

    @Override
    public void onRequestSuccess(String tag, Object result) {
        // Save succeeded. Other screens are notified on code 176, with the record's id when an
        // existing record was edited and "" when a new one was created.
        if (TextUtils.equals(addPresenterTag, tag)) {
            //保存成功
            hideLoading();
            titleBar.getRightTv().setEnabled(true);
            ToastUtils.show("保存成功", R.mipmap.login_success_icon, 34);
            RxBus.getDefault().post(176, !TextUtils.isEmpty(jieSaoId) ? jieSaoId : "");
            finish();
        }


        if (TextUtils.equals(detailPresenterTag, tag)) {
            //获取详情成功
            // Replaces the list reference. The adapter is pointed at the new list only once
            // loading finishes.
            prizeItems = (List<PrizeJieSao>) result;
            titleEdit.setText(jieSaoTitle);
            for (int i = 0; i < prizeItems.size(); i++) {
                if (prizeItems.get(i).getType() == 2) {
                    // Each group starts with one empty slot for each "|" part of its data, so that
                    // download k can fill slot k. For example, data "u1|u2" gives two empty slots.
                    selectedImages = new ArrayList<>();
                    for (int j = 0; j < prizeItems.get(i).getData().split("\\|").length; j++) {
                        selectedImages.add(TImage.of("", TImage.FromType.OTHER));
                    }
                    imgs.add(selectedImages);
                    for (String url : prizeItems.get(i).getData().split("\\|")) {
                        if (url.startsWith("http")) {
                            // Only http parts are counted and downloaded. The slots of other parts
                            // stay empty and are removed once loading finishes.
                            totalSize++;
                        }
                    }
                    index.add(i);
                }
                // Downloads start only when the loop reaches the last item, so every group and its
                // index are known first. Large images keep their URL in data and are downloaded
                // when saving.
                if (i == prizeItems.size() - 1 && imgs.size() > 0) {
                    for (int j = 0; j < imgs.size(); j++) {
                        if (imgs.get(j).size() > 0) {
                            String[] data = prizeItems.get(index.get(j)).getData().split("\\|");
                            for (int k = 0; k < data.length; k++) {
                                String imgUrl = data[k];
                                if (imgUrl.startsWith("http")) {
                                    int finalJ = j;
                                    // This runs on the main thread, and the callbacks are
                                    // delivered on the main thread, so every download starts
                                    // before any callback runs. The counter is therefore 0 when
                                    // counting begins.
                                    downloadCount = 0;
                                    int finalK = k;
                                    Observable.just(imgUrl).map(new Function<String, File>() {
                                        @Override
                                        public File apply(String pathValue) throws Exception {
                                            File file = ImageDownloader.getInstance().download(pathValue);
                                            if (file == null) {
                                                file = new File("");
                                            }
                                            return file;
                                        }
                                    }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).compose(this.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) {
                                            if (file != null && file.exists()) {
                                                // Each downloaded image is copied under external
                                                // storage in an "xzpcj" folder, named by timestamp,
                                                // group and slot so that no two slots share a copy,
                                                // and the group's slot points at the copy.
                                                File storageDir = Environment.getExternalStorageDirectory();
                                                File dirfile = new File(storageDir, "xzpcj");
                                                if (!dirfile.exists()) {
                                                    dirfile.mkdirs();
                                                }
                                                String imgName = System.currentTimeMillis() + "_" + finalJ + "_" + finalK + ".png";
                                                File targetFile = new File(dirfile, imgName);
                                                copyFile(file, targetFile);
                                                // The slot gets the copy's path. The copy was made
                                                // by copyFile, which returns normally even if the
                                                // copy fails.
                                                imgs.get(finalJ).set(finalK, TImage.of(targetFile.getPath(), TImage.FromType.OTHER));

                                            } else {
                                                // A failed download still counts toward
                                                // downloadCount, so loading still finishes. Its slot
                                                // stays empty and is removed afterwards.
                                                hideLoading();
                                                showToast(R.string.base_info_error_img_hint2);
                                            }
                                            downloadCount++;
                                            // Once every started download has answered, the slots
                                            // that got no image are dropped and each group that
                                            // has room gets a trailing placeholder. Its data is
                                            // cleared, so saving takes the file-list path and
                                            // uploads the files again.
                                            if (downloadCount >= totalSize) {
                                                for (int i = 0; i < imgs.size(); i++) {
                                                    imgs.get(i).removeIf(img -> TextUtils.isEmpty(img.getOriginalPath()));
                                                    if (imgs.get(i).size() < 3) {
                                                        imgs.get(i).add(TImage.of("", TImage.FromType.OTHER));
                                                    }

                                                    prizeItems.get(index.get(i)).setFileList(imgs.get(i));
                                                    prizeItems.get(index.get(i)).setData("");
                                                }
                                                if (imageAdapter == null) {
                                                    imageAdapter = new ImageAdapter(AddPrizeJieSaoActivity.this, AddPrizeJieSaoActivity.this);
                                                }
                                                // setItems points the adapter at the replaced list
                                                // only now, after every group has its final file
                                                // list.
                                                itemAdapter.setItems(prizeItems);
                                            }
                                        }
                                    });
                                }

                            }
                        }
                    }
                } else {
                    // A record with no small-image groups is shown immediately, with nothing to
                    // download.
                    if (imageAdapter == null) {
                        imageAdapter = new ImageAdapter(AddPrizeJieSaoActivity.this, AddPrizeJieSaoActivity.this);
                    }
                    itemAdapter.setItems(prizeItems);
                }
            }
        }

    }

    /**
     * The total number of small-image http URLs, each one download, across all groups of the
     * loaded record.
     */
    int totalSize = 0;

    /**
     * 按索引排序
     */
    public Map<String, File> sortImagesByIndex(Map<String, File> map) {

        // Every key must be "img" followed by digits, which holds for every key built in
        // onViewClick. Sorting is numeric, so img2 comes before img10, whereas plain string order
        // would put img10 first.
        TreeMap<String, File> sortedMap = new TreeMap<>(new ImgNameComparator());

        sortedMap.putAll(map);

        return sortedMap;
    }
    /**
     * Removes "img" from both names and compares the remaining numbers as integers.
     */
    class ImgNameComparator implements Comparator<String> {

        public int compare(String s1, String s2) {

            String num1 = s1.replace("img", "");

            String num2 = s2.replace("img", "");

            // 将字符串转换为数字进行比较

            return Integer.valueOf(num1).compareTo(Integer.valueOf(num2));

        }

    }

    /**
     * Each dialog posts its answer on the given rxBusCode. In this class the handlers are
     * writeFaile on 162, cameraFaile on 163 and clear on 190.
     */
    public void showConfirmDialog(int rxBusCode, String msg, String cancelText, String confirmText, Object data, boolean cancelable) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, rxBusCode, msg, cancelText, confirmText, cancelable);
        confirmDialog.setData(data);
        confirmDialog.show();
    }

    /**
     * Receives the delete confirmation on code 190. The posted value is ignored, and the item at
     * selectedPosition is removed.
     */
    @RxSubscribe(code = 190, observeOnThread = EventThread.MAIN)
    public void clear(String msg) {
        prizeItems.remove(selectedPosition);
        itemAdapter.notifyDataSetChanged();
        ToastUtils.show("已移除", R.mipmap.login_success_icon, 34);
    }
}
