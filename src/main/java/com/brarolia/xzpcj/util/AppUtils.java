package com.brarolia.xzpcj.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.math.BigInteger;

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

    /**
     * Whether latest is a newer version than current: dot-separated parts compare as numbers, a
     * missing part counts as 0 and a part's non-digits are ignored, so 1.10 is newer than 1.9.9.
     */
    public static boolean isNewerVersion(String current, String latest) {
        // split takes a regex, so the dot is escaped.
        String[] currentParts = current.split("\\."), latestParts = latest.split("\\.");
        for (int i = 0; i < Math.max(currentParts.length, latestParts.length); i++) {
            int diff = versionPart(latestParts, i).compareTo(versionPart(currentParts, i));
            if (diff != 0) return diff > 0;
        }
        // Equal versions, for example "1.0" and "1.0.0", are not newer.
        return false;
    }

    /** The number made of part i's digits, 0 when there is no such part or it has no digits. */
    private static BigInteger versionPart(String[] parts, int i) {
        // The leading "0" makes a part with no digits read as 0; "0-beta" gives 0. BigInteger
        // keeps very long parts from overflowing.
        return new BigInteger("0" + (i < parts.length ? parts[i].replaceAll("\\D", "") : ""));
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
