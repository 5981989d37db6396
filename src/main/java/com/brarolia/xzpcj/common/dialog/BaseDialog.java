package com.brarolia.xzpcj.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * The window every dialog of this package shares: no title bar, a transparent window behind
 * the dialog's own layout, and either a centred box four fifths of the screen wide or a sheet
 * across the bottom of the screen.
 */
abstract class BaseDialog extends Dialog {

    BaseDialog(Context context, int layoutId, boolean bottom) {
        super(context);
        // This must come before setContentView, because Android refuses window features after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        Window window = getWindow();
        if (window != null) {
            // A transparent window lets the layout's own rounded background show without the
            // default frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // A centred dialog takes four fifths of the width, so a 1080 px screen gives 864 px.
            window.setLayout(bottom ? WindowManager.LayoutParams.MATCH_PARENT : screenWidth * 4 / 5,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(bottom ? Gravity.BOTTOM : Gravity.CENTER);
        }
    }
}
