/*
 * Converts dp to pixels and reads the screen size, all from the system's display metrics rather
 * than the app's resources.
 */
package com.brarolia.xzpcj.util;

import android.content.res.Resources;

/** Sizes from the display metrics. */
public class DensityUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which is 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
