package com.brarolia.xzpcj.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Facts about installed packages. */
public class AppUtils {

    /** This app's versionName, "" if unknown. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether WeChat (com.tencent.mm) is installed; the manifest must list it under queries. */
    public static boolean isWechatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
