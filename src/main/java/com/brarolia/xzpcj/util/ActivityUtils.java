package com.brarolia.xzpcj.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Screen navigation helpers. */
public class ActivityUtils {

    /** Opens cls; when finish is true the calling screen closes. */
    public static void startActivity(Activity activity, Class<?> cls, boolean finish) {
        activity.startActivity(new Intent(activity, cls));
        // The new screen is started before the current one closes.
        if (finish) activity.finish();
    }

    /** Opens this app's page in the system settings (to grant a refused permission). */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI naming this app selects its own details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
