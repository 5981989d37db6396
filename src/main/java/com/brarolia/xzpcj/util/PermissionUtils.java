package com.brarolia.xzpcj.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brarolia.xzpcj.rxbus.RxBus;

/** Runtime permissions; the answer comes back on RxBus under code: "1" all granted, "0" not. */
public class PermissionUtils {

    /** Posts "1" at once when all are granted already; else asks, and BaseActivity2 posts the answer. */
    public static void request(Activity activity, int code, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // The whole list is requested, granted ones too, and only once, at the first
                // missing permission.
                ActivityCompat.requestPermissions(activity, permissions, code);
                return;
            }
        }
        // An empty list also ends here and counts as all granted.
        RxBus.getDefault().post(code, "1");
    }
}
