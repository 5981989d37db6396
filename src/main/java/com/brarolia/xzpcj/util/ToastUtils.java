/*
 * Shows short toasts with the application context, so the callers need no activity. Each public
 * method ends in runOnMain, which runs the toast at once on the main thread or posts it there from
 * any other thread. The icon variant builds its own centred layout on each call.
 */
package com.brarolia.xzpcj.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarolia.xzpcj.app.AMTApplication;

/** Short toasts on the application context; calls from other threads are moved to the main thread. */
public class ToastUtils {

    public static void show(String msg) {
        // Null or empty messages show nothing, so callers can pass unchecked text.
        if (TextUtils.isEmpty(msg)) return;
        runOnMain(() -> Toast.makeText(AMTApplication.getInstance(), msg, Toast.LENGTH_SHORT).show());
    }

    public static void show(int res) {
        // The resource is resolved here, on the calling thread, and then goes through the same
        // empty check.
        show(AMTApplication.getInstance().getString(res));
    }

    /** A centred toast with an icon of sizeDp above the text. */
    public static void show(String msg, int iconRes, int sizeDp) {
        // The whole layout is built inside the runnable, since views must be created on the main
        // thread.
        runOnMain(() -> {
            Context context = AMTApplication.getInstance();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int padding = DensityUtils.dp2px(16);
            layout.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            // Black at alpha 0xCC, about 80% opaque, keeps the white text readable over any
            // screen.
            background.setColor(0xCC000000);
            background.setCornerRadius(DensityUtils.dp2px(8));
            layout.setBackground(background);
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            // The icon is square: sizeDp converted once and used for both width and height.
            int size = DensityUtils.dp2px(sizeDp);
            layout.addView(icon, new LinearLayout.LayoutParams(size, size));
            TextView text = new TextView(context);
            text.setText(msg);
            text.setTextColor(Color.WHITE);
            // Top padding only, to separate the text from the icon above it.
            text.setPadding(0, DensityUtils.dp2px(8), 0, 0);
            layout.addView(text);
            Toast toast = new Toast(context);
            toast.setView(layout);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    private static void runOnMain(Runnable runnable) {
        // Already on the main thread the toast runs inline; otherwise it is posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }
}
