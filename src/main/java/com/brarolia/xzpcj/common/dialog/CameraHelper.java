package com.brarolia.xzpcj.common.dialog;

import android.content.Context;

import com.brarolia.xzpcj.R;

/**
 * Where a photo comes from: 0 拍照 (take a photo), 1 从相册选择 (choose from the gallery).
 * The tapped index (an Integer) goes out on the RxBus code the dialog was built with.
 */
public class CameraHelper extends MenuDialog {

    public CameraHelper(Context context, int code) {
        // The order of items in the array sets the indexes that listeners receive.
        super(context, context.getResources().getStringArray(R.array.dialog_camera_items), 0, code);
    }
}
