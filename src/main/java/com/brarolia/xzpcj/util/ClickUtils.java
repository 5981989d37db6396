package com.brarolia.xzpcj.util;

import android.os.SystemClock;
import android.view.View;

import com.brarolia.xzpcj.listener.OnViewClickListener;

/** Binds views to an {@link OnViewClickListener}. */
public class ClickUtils {
    /** A second tap on the same view within this many ms is dropped. */
    private static final long GUARD_MS = 500;

    public static void setOnClick(View view, OnViewClickListener listener) {
        setOnClick(view, listener, null);
    }

    /** Guarded against double taps; onViewClick receives data. */
    public static void setOnClick(View view, final OnViewClickListener listener, final Object data) {
        view.setOnClickListener(new View.OnClickListener() {
            // Starts one guard period back, so the first tap always passes, even if
            // elapsedRealtime is still near 0.
            private long last = -GUARD_MS;

            @Override
            public void onClick(View v) {
                // elapsedRealtime is unaffected by wall-clock changes. Each view's listener keeps
                // its own last tap.
                long now = SystemClock.elapsedRealtime();
                if (now - last < GUARD_MS) return;
                last = now;
                listener.onViewClick(v, data);
            }
        });
    }

    /** No double-tap guard, for switches tapped in quick succession. */
    public static void setOnSwitchClick(View view, final OnViewClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewClick(v, null);
            }
        });
    }
}
