package com.brarolia.xzpcj.util;

import android.text.InputFilter;
import android.widget.EditText;

/** Input limits for text fields. */
public class InputFilterUtils {

    /**
     * Lets editText take at most maxLength characters, each one of allowed (a space only when
     * allowSpace), and shows at most maxLines lines.
     */
    public static void setFilter(EditText editText, int maxLength, final char[] allowed, int maxLines, final boolean allowSpace) {
        InputFilter charFilter = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if ((c == ' ' && allowSpace) || contains(allowed, c)) kept.append(c);
            }
            // Returning null keeps the typed or pasted text as it is, spans included; a filtered
            // copy is returned only when a character was dropped.
            return kept.length() == end - start ? null : kept;
        };
        // The character filter runs first, so LengthFilter counts only the characters it kept.
        editText.setFilters(new InputFilter[]{charFilter, new InputFilter.LengthFilter(maxLength)});
        editText.setMaxLines(maxLines);
    }

    private static boolean contains(char[] chars, char c) {
        for (char x : chars) {
            if (x == c) return true;
        }
        return false;
    }
}
