package com.brarolia.xzpcj.common.dialog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.ShapeUtils;

/**
 * Tells of a new version and its notes. "立即更新" (R.id.dialog_update_now) goes to the listener
 * given by setOnViewClickListener. Update type "2" is a forced update: no "稍后再说" button, the
 * back key and outside taps do not close it, and it stays open after "立即更新"; any other type
 * can be put off.
 */
public class UpdateDialog2 extends BaseDialog {

    private final String version;
    private final String notes;
    private final boolean forced;
    private OnViewClickListener listener;
    private boolean prepared;

    public UpdateDialog2(Context context, String version, String notes, String updtype) {
        super(context, R.layout.dialog_update, false);
        this.version = version;
        this.notes = notes;
        // Only exactly "2" is forced; null or any other value can be put off.
        this.forced = "2".equals(updtype);
        // A forced dialog ignores the back key. Outside taps close neither kind.
        setCancelable(!forced);
        setCanceledOnTouchOutside(false);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the texts and binds the buttons; show() calls it when it was not called before.
     */
    public void setup() {
        prepared = true;
        ShapeUtils.setShapeBackground(findViewById(R.id.dialog_update_root), 0, 0, 8, R.color.color_ffffff);
        ((TextView) findViewById(R.id.dialog_update_version))
                .setText(getContext().getString(R.string.dialog_update_version, version == null ? "" : version));
        TextView infoTv = findViewById(R.id.dialog_update_info);
        infoTv.setText(notes == null ? "" : notes);
        // Long notes scroll inside the text view.
        infoTv.setMovementMethod(new ScrollingMovementMethod());
        View laterTv = findViewById(R.id.dialog_update_later);
        if (forced) {
            laterTv.setVisibility(View.GONE);
            findViewById(R.id.dialog_update_line).setVisibility(View.GONE);
        }
        // The listener is bound even when the button is hidden for a forced update.
        ClickUtils.setOnClick(laterTv, new OnViewClickListener() {
            @Override
            public void onViewClick(View view, Object o) {
                dismiss();
            }
        });
        ClickUtils.setOnClick(findViewById(R.id.dialog_update_now), new OnViewClickListener() {
            @Override
            public void onViewClick(View view, Object o) {
                // A forced dialog stays open after the tap. An optional one is dismissed before
                // the listener runs.
                if (!forced) {
                    dismiss();
                }
                // With no listener, an optional dialog only closes and a forced one does nothing.
                if (listener != null) {
                    listener.onViewClick(view, o);
                }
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
