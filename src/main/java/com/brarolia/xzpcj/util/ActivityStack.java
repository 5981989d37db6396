package com.brarolia.xzpcj.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open screens, oldest first; BaseActivity2 adds itself on create and removes itself on destroy. */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open screen of this class. */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy so that remove() calls arising from finishing cannot break the
        // loop. Only the exact class matches, not subclasses.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) activity.finish();
        }
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared at once. The remove() calls that come later from onDestroy find nothing.
        activities.clear();
    }
}
