package com.brarolia.xzpcj.common.dialog;

import android.content.Context;

import com.brarolia.xzpcj.R;

/**
 * What kind of image item to add: 0 大图 (a large image), 1 一组小图 (a group of small images).
 * The tapped index (an Integer) goes out on the RxBus code the dialog was built with.
 */
public class ImageSourceDialog extends MenuDialog {

    public ImageSourceDialog(Context context, int code) {
        // The order of items in the array sets the indexes that listeners receive.
        super(context, context.getResources().getStringArray(R.array.dialog_image_source_items), 0, code);
    }
}
