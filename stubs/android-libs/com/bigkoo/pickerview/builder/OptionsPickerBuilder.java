// Stand-in for Android-PickerView's com.bigkoo.pickerview.builder.OptionsPickerBuilder (not
// served by any registry): collects the look of an OptionsPickerView and builds it.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    /** The settings the built picker reads. */
    public static class Options {
        public final Context context;
        public final OnOptionsSelectListener listener;
        public String titleText = "";
        public int titleSizeSp = 16;
        public int titleColor = Color.BLACK;
        public int titleBgColor = Color.WHITE;
        public int contentTextSizeSp = 18;
        public int textColorCenter = Color.BLACK;
        public int textColorOut = Color.GRAY;
        public int dividerColor = Color.LTGRAY;
        public int bgColor = Color.WHITE;
        public int submitColor = Color.BLACK;
        public int cancelColor = Color.GRAY;
        public int outsideColor = 0x66000000;
        public int selectOption;

        Options(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }
    }

    private final Options options;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        options = new Options(context, listener);
    }

    public OptionsPickerBuilder setTitleText(String text) {
        options.titleText = text;
        return this;
    }

    public OptionsPickerBuilder setTitleSize(int sizeSp) {
        options.titleSizeSp = sizeSp;
        return this;
    }

    public OptionsPickerBuilder setTitleColor(int color) {
        options.titleColor = color;
        return this;
    }

    public OptionsPickerBuilder setTitleBgColor(int color) {
        options.titleBgColor = color;
        return this;
    }

    public OptionsPickerBuilder setContentTextSize(int sizeSp) {
        options.contentTextSizeSp = sizeSp;
        return this;
    }

    /** Colour of the option that is currently chosen. */
    public OptionsPickerBuilder setTextColorCenter(int color) {
        options.textColorCenter = color;
        return this;
    }

    /** Colour of the other options. */
    public OptionsPickerBuilder setTextColorOut(int color) {
        options.textColorOut = color;
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int color) {
        options.dividerColor = color;
        return this;
    }

    public OptionsPickerBuilder setBgColor(int color) {
        options.bgColor = color;
        return this;
    }

    /** Colour of the confirm button's text. */
    public OptionsPickerBuilder setSubmitColor(int color) {
        options.submitColor = color;
        return this;
    }

    /** Colour of the cancel button's text. */
    public OptionsPickerBuilder setCancelColor(int color) {
        options.cancelColor = color;
        return this;
    }

    /** The index chosen when the picker opens. */
    public OptionsPickerBuilder setSelectOptions(int option) {
        options.selectOption = option;
        return this;
    }

    /** Colour (with alpha) laid over the screen behind the picker; its alpha sets the dimming. */
    public OptionsPickerBuilder setBackgroundId(int color) {
        options.outsideColor = color;
        return this;
    }

    /**
     * Whether only the chosen row shows its label. This list draws no labels, so either value
     * looks the same.
     */
    public OptionsPickerBuilder isCenterLabel(boolean centerLabel) {
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(options);
    }
}
