/*
 * Shows and hides the soft keyboard through the system InputMethodManager, taking the service from
 * the view's own context each time. bind focuses the field first and defers the show request to
 * the view's message queue, because the keyboard opens for a focused field.
 */
package com.brarolia.xzpcj.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Soft keyboard helpers. */
public class KeyboardUtils {

    /**
     * Hiding goes by the view's window token, so any view attached to the window works, not just
     * the focused field.
     */
    public static void hide(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Focuses editText and opens the keyboard for it once it is laid out. */
    public static void bind(final EditText editText) {
        editText.requestFocus();
        editText.post(() -> {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        });
    }
}
