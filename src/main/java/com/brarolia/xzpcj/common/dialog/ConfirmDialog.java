package com.brarolia.xzpcj.common.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.ShapeUtils;

/**
 * A question with a cancel and a confirm button. Confirming posts the data given to setData on
 * the RxBus code the dialog was built with; cancelling only dismisses.
 */
public class ConfirmDialog extends BaseDialog {

    private final int code;
    /**
     * Defaults to "", so confirming without a setData call posts "" rather than null.
     */
    private Object data = "";
    private final TextView titleTv;
    private final TextView messageTv;

    public ConfirmDialog(Context context, int code, String text, String cancelText, String confirmText, boolean cancelable) {
        super(context, R.layout.dialog_confirm, false);
        this.code = code;
        setCancelable(cancelable);
        // The cancelable flag governs both the back key and outside taps.
        setCanceledOnTouchOutside(cancelable);

        ShapeUtils.setShapeBackground(findViewById(R.id.dialog_confirm_root), 0, 0, 8, R.color.color_ffffff);
        titleTv = findViewById(R.id.dialog_confirm_title);
        messageTv = findViewById(R.id.dialog_confirm_message);
        TextView cancelTv = findViewById(R.id.dialog_confirm_cancel);
        TextView sureTv = findViewById(R.id.dialog_confirm_sure);
        messageTv.setText(text);
        // A null label keeps the button's text from the layout.
        if (cancelText != null) {
            cancelTv.setText(cancelText);
        }
        if (confirmText != null) {
            sureTv.setText(confirmText);
        }

        ClickUtils.setOnClick(cancelTv, new OnViewClickListener() {
            @Override
            public void onViewClick(View view, Object o) {
                dismiss();
            }
        });
        ClickUtils.setOnClick(sureTv, new OnViewClickListener() {
            @Override
            public void onViewClick(View view, Object o) {
                dismiss();
                // data is read at tap time, so setData still works after the dialog is shown.
                RxBus.getDefault().post(ConfirmDialog.this.code, data);
            }
        });
    }

    /**
     * What confirming posts on the dialog's code.
     */
    public void setData(Object data) {
        this.data = data == null ? "" : data;
    }

    /**
     * 0: the text centred (the default); any other value: the text aligned to the start.
     */
    public void setStyle(int style) {
        // Any non-zero style aligns the text to the start.
        messageTv.setGravity(style == 0 ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
    }

    /**
     * View.VISIBLE, View.INVISIBLE or View.GONE for the "提示" title above the text.
     */
    public void setTitleVisibility(int visibility) {
        titleTv.setVisibility(visibility);
    }
}
