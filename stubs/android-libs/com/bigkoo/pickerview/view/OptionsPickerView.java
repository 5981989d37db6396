// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.OptionsPickerView (not served by
// any registry): a one-level option picker shown as a list dialog. Tapping a row chooses it;
// the confirm button (确定) reports the chosen index and the view given to show(View) to the
// builder's listener; the cancel button (取消) only closes.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The library draws its options on wheels and can link up to three levels. This stub instead lists
 * a single level as single-choice rows in an AlertDialog.
 */
public class OptionsPickerView<T> {

    private final OptionsPickerBuilder.Options options;
    private final List<T> items = new ArrayList<>();
    private int selected;
    private AlertDialog dialog;

    public OptionsPickerView(OptionsPickerBuilder.Options options) {
        this.options = options;
        this.selected = options.selectOption;
    }

    /**
     * The options, shown by their toString().
     */
    public void setPicker(List<T> optionsItems) {
        items.clear();
        if (optionsItems != null) {
            items.addAll(optionsItems);
        }
        if (selected < 0 || selected >= items.size()) {
            selected = 0;
        }
    }

    private boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Opens the picker; the choice is reported with v.
     */
    public void show(final View v) {
        if (isShowing()) {
            return;
        }
        final Context context = options.context;
        final OptionAdapter adapter = new OptionAdapter(context);
        TextView title = new TextView(context);
        title.setText(options.titleText);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.titleSizeSp);
        title.setTextColor(options.titleColor);
        title.setBackgroundColor(options.titleBgColor);
        title.setGravity(Gravity.CENTER);
        int padding = dp(context, 14);
        title.setPadding(padding, padding, padding, padding);

        dialog = new AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setSingleChoiceItems(adapter, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        selected = which;
                        adapter.notifyDataSetChanged();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (options.listener != null && selected >= 0 && selected < items.size()) {
                            options.listener.onOptionsSelect(selected, 0, 0, v);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(options.bgColor));
            // Only the alpha byte of the background colour is used, as the window's dim amount;
            // for example 0x66000000 gives 102/255 ≈ 0.4. The library instead paints the whole
            // colour behind the picker.
            window.setDimAmount(((options.outsideColor >>> 24) & 0xff) / 255f);
        }
        ListView listView = dialog.getListView();
        if (listView != null) {
            listView.setDivider(new ColorDrawable(options.dividerColor));
            listView.setDividerHeight(1);
            listView.setBackgroundColor(options.bgColor);
        }
        Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (submit != null) {
            submit.setTextColor(options.submitColor);
        }
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (cancel != null) {
            cancel.setTextColor(options.cancelColor);
        }
    }

    private static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private class OptionAdapter extends BaseAdapter {
        private final Context context;

        OptionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            row.setText(String.valueOf(items.get(position)));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.contentTextSizeSp);
            row.setTextColor(position == selected ? options.textColorCenter : options.textColorOut);
            row.setGravity(Gravity.CENTER);
            int padding = dp(context, 12);
            row.setPadding(padding, padding, padding, padding);
            return row;
        }
    }
}
