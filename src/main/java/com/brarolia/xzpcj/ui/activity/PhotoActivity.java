/*
 * Runs PhotoPickerHelper on the private PICKED_CODE, turns its TResult into the image list callers
 * expect and re-posts that list on the caller's code. It registers with RxBus before the chooser
 * opens, so the helper's post reaches picked or pickFailed, which RxBus tells apart by parameter
 * type (TResult or String). It unregisters in onDestroy.
 */
package com.brarolia.xzpcj.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.rxbus.EventThread;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.rxbus.RxSubscribe;
import com.brarolia.xzpcj.ui.view.PhotoPickerHelper;
import com.darsh.multipleimageselect.models.Image;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks up to extra "num" images with the system's image chooser (PhotoPickerHelper copies them
 * into the app's cache), posts them as ArrayList&lt;Image&gt; on extra "rxBusCode" and finishes.
 * Backing out of the chooser just finishes.
 */
public class PhotoActivity extends BaseActivity2 {

    /** The code PhotoPickerHelper answers this screen on: a TResult, or a message String. */
    private static final int PICKED_CODE = 9161;

    PhotoPickerHelper photoPicker;
    private int num;
    private int rxBusCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Missing extras give num 1 and rxBusCode 0.
        num = getIntent().getIntExtra("num", 1);
        rxBusCode = getIntent().getIntExtra("rxBusCode", 0);
        RxBus.getDefault().register(this);
        photoPicker = new PhotoPickerHelper(this);
        photoPicker.onCreate(savedInstanceState);
        photoPicker.setRxBusCode(PICKED_CODE);
        // On recreation the chooser is not reopened; the one already open reports back through
        // onActivityResult.
        if (savedInstanceState == null) {
            // setOutputSize is never called, so outputSizeKb stays 0 and only the screen-size
            // pixel bound applies.
            photoPicker.prepare();
            photoPicker.pickImages(num);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out (or no data) finishes without posting anything; only an OK result with data
        // reaches the helper.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        photoPicker.onActivityResult(requestCode, resultCode, data);
    }

    @RxSubscribe(code = PICKED_CODE, observeOnThread = EventThread.MAIN)
    public void picked(TResult result) {
        ArrayList<Image> images = new ArrayList<>();
        for (TImage image : result.getImages()) {
            // Extra images beyond num are dropped: with num 2 and three images, two are posted.
            if (images.size() >= num) {
                break;
            }
            // Each image is built from its original path and that file's name.
            String path = image.getOriginalPath();
            images.add(new Image(0, new File(path).getName(), path, true));
        }
        // The list is posted before finish, so the caller's subscriber gets it while this screen
        // still exists.
        RxBus.getDefault().post(rxBusCode, images);
        finish();
    }

    @RxSubscribe(code = PICKED_CODE, observeOnThread = EventThread.MAIN)
    public void pickFailed(String msg) {
        showToast(msg);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        photoPicker.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
