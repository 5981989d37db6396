/*
 * Builds three NumberPickers from label arrays and turns their indexes back into a Calendar on
 * confirm. today is midnight of the day the dialog was built. The day picker's index is the number
 * of days added to today, and dayAt serves both the labels and the confirmed date, so the two
 * always agree. The hour and minute indexes equal the hour and minute themselves.
 */
package com.brarolia.xzpcj.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.listener.OnViewClickListener;
import com.brarolia.xzpcj.rxbus.RxBus;
import com.brarolia.xzpcj.util.ClickUtils;
import com.brarolia.xzpcj.util.PreferenceUtils;
import com.brarolia.xzpcj.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the draw time: a day from today on, an hour and a minute. A time that is not in the
 * future is refused with a toast. The picked time is stored as "yyyy-MM-dd HH:mm" under
 * KEY_PRIZE_TIME, and "MM月dd日 EEEE HH:mm|days ahead" goes out on the dialog's RxBus code.
 */
public class TimePickerDialog extends BaseDialog {

    /**
     * Today plus the next 59 days.
     */
    private static final int DAYS = 60;

    private final int code;
    /**
     * Fixed when the dialog is built, so a dialog left open past midnight still counts days from
     * the earlier date.
     */
    private final Calendar today;
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    public TimePickerDialog(Context context, int code) {
        super(context, R.layout.dialog_time_picker, true);
        this.code = code;

        // Cleared to midnight, so adding days lands on day starts and the picked hour and minute
        // are set on a clean date.
        today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        // Locale.CHINA makes the weekday names Chinese.
        SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA);
        String[] days = new String[DAYS];
        for (int i = 0; i < DAYS; i++) {
            days[i] = dayFormat.format(dayAt(i).getTime());
        }
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = context.getString(R.string.dialog_time_hour, i);
        }
        String[] minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            minutes[i] = context.getString(R.string.dialog_time_minute, i);
        }
        dayPicker = findViewById(R.id.dialog_time_day);
        hourPicker = findViewById(R.id.dialog_time_hour);
        minutePicker = findViewById(R.id.dialog_time_minute);
        fill(dayPicker, days, false);
        fill(hourPicker, hours, true);
        fill(minutePicker, minutes, true);

        // Starts at the next full hour.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, 1);
        // An hour past a 23:xx time falls on the next day, giving index 1 and hour 0. At 23:20,
        // for example, the wheels open on 00:00 tomorrow; at 14:35 they open on 15:00 today.
        dayPicker.setValue(start.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) ? 0 : 1);
        hourPicker.setValue(start.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(0);

        ClickUtils.setOnClick(findViewById(R.id.dialog_time_cancel), new OnViewClickListener() {
            @Override
            public void onViewClick(View view, Object o) {
                dismiss();
            }
        });
        ClickUtils.setOnClick(findViewById(R.id.dialog_time_sure), new OnViewClickListener() {
            @Override
            public void onViewClick(View view, Object o) {
                confirm();
            }
        });
    }

    /**
     * Works on a clone so today never changes. Adding to DAY_OF_MONTH rolls over month and year
     * ends.
     */
    private Calendar dayAt(int daysAhead) {
        Calendar day = (Calendar) today.clone();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        return day;
    }

    /**
     * The labels are set while the range is still 0..0 and the range is widened afterwards, so the
     * range is never longer than the label array.
     */
    private static void fill(NumberPicker picker, String[] labels, boolean wrap) {
        picker.setMinValue(0);
        picker.setDisplayedValues(labels);
        picker.setMaxValue(labels.length - 1);
        // The day wheel does not wrap, so scrolling past the last day never lands back on today.
        picker.setWrapSelectorWheel(wrap);
    }

    private void confirm() {
        int daysAhead = dayPicker.getValue();
        Calendar picked = dayAt(daysAhead);
        picked.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        picked.set(Calendar.MINUTE, minutePicker.getValue());
        // A time equal to now is refused too. The picked seconds are 0, so the current minute is
        // always refused: at 10:00:30, picking 10:00 today shows the toast.
        if (!picked.after(Calendar.getInstance())) {
            ToastUtils.show(R.string.dialog_time_past);
            return;
        }
        // Stored before the dialog closes and before the event is posted.
        PreferenceUtils.put("KEY_PRIZE_TIME",
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(picked.getTime()));
        String text = new SimpleDateFormat("MM月dd日 EEEE HH:mm", Locale.CHINA).format(picked.getTime());
        dismiss();
        // daysAhead is the day picker index, so a time two days ahead ends in "|2".
        RxBus.getDefault().post(code, text + "|" + daysAhead);
    }
}
