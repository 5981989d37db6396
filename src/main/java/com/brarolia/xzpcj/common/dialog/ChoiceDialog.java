package com.brarolia.xzpcj.common.dialog;

import android.content.Context;

import com.brarolia.xzpcj.R;

/**
 * How the winner gets the prize: 0 快递邮寄, 1 联系我领奖.
 * The tapped index (an Integer) goes out on the RxBus code the dialog was built with.
 */
public class ChoiceDialog extends MenuDialog {

    public ChoiceDialog(Context context, int code) {
        // The order of items in the array sets the indexes that listeners receive.
        super(context, context.getResources().getStringArray(R.array.dialog_choice_items), 0, code);
    }
}
