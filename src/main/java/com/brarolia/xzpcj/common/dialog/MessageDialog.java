package com.brarolia.xzpcj.common.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.ShapeUtils;

/**
 * A message with one button, which posts the given data on the dialog's RxBus code. The back key
 * and outside taps do not close it. A null or empty title hides the title line.
 */
public class MessageDialog extends BaseDialog {

    private final int code;
    private final String text;
    private final String title;
    private final Object data;
    /**
     * Guards show() so setup runs at most once through it.
     */
    private boolean prepared;

    public MessageDialog(Context context, int code, String text, String title, Object data) {
        super(context, R.layout.dialog_confirm, false);
        this.code = code;
        this.text = text;
        this.title = title;
        // Null data is posted as "".
        this.data = data == null ? "" : data;
        // The button is the only way to close this dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Fills the texts and binds the button; show() calls it when it was not called before.
     */
    public void setup() {
        prepared = true;
        ShapeUtils.setShapeBackground(findViewById(R.id.dialog_confirm_root), 0, 0, 8, R.color.color_ffffff);
        TextView titleTv = findViewById(R.id.dialog_confirm_title);
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.dialog_confirm_message)).setText(text);
        // Hiding the cancel button and its divider leaves the confirm button as the single button.
        findViewById(R.id.dialog_confirm_cancel).setVisibility(View.GONE);
        findViewById(R.id.dialog_confirm_line).setVisibility(View.GONE);
        ClickUtils.setOnClick(findViewById(R.id.dialog_confirm_sure), new OnViewClickListener() {
            @Override
            public void onViewClick(View view, Object o) {
                dismiss();
                // Posts the code and data fixed at construction.
                RxBus.getDefault().post(code, data);
            }
        });
    }

    @Override
    public void show() {
        if (!prepared) {
            setup();
        }
        super.show();
    }
}
