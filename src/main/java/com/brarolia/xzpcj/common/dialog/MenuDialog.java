package com.brarolia.xzpcj.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.util.ClickUtils;

/**
 * A list of items in a sheet at the bottom of the screen, with a "取消" row under them; the tapped
 * item's index (an Integer) goes out on the dialog's RxBus code. Every caller passes style 0.
 */
public class MenuDialog extends BaseDialog {

    private final int code;

    /**
     * style is not read here.
     */
    public MenuDialog(Context context, String[] items, int style, int code) {
        super(context, R.layout.dialog_menu, true);
        this.code = code;
        ViewGroup list = findViewById(R.id.dialog_menu_list);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < items.length; i++) {
            // A 1 px divider goes between rows, never above the first or below the last. An empty
            // items array leaves only the cancel row.
            if (i > 0) {
                View line = new View(getContext());
                line.setBackgroundResource(R.color.dialog_divider);
                list.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // Inflating with the list as parent gives the row the list's layout params without
            // attaching it. It is added at the end of the loop.
            TextView row = (TextView) inflater.inflate(R.layout.dialog_menu_item, list, false);
            row.setText(items[i]);
            // The index is the position in items and does not count dividers.
            final int index = i;
            ClickUtils.setOnClick(row, new OnViewClickListener() {
                @Override
                public void onViewClick(View view, Object o) {
                    dismiss();
                    // The index goes out boxed as an Integer.
                    RxBus.getDefault().post(MenuDialog.this.code, index);
                }
            });
            list.addView(row);
        }
        ClickUtils.setOnClick(findViewById(R.id.dialog_menu_cancel), new OnViewClickListener() {
            @Override
            public void onViewClick(View view, Object o) {
                dismiss();
            }
        });
    }
}
