package com.brarolia.xzpcj.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/** Size and clearing of the app's cache directories. */
public class CacheUtils {

    /** Total size of dir as text: "0KB", "12KB", "1.2MB", "1.1GB" (matching setting_cache_null "0KB"). */
    public static String getCacheSize(File dir) {
        double kb = sizeOf(dir) / 1024.0;
        // Anything under 1024 bytes reads as "0KB".
        if (kb < 1) return "0KB";
        // Truncated, not rounded: 1535 bytes shows as "1KB".
        if (kb < 1024) return String.format(Locale.US, "%dKB", (long) kb);
        double mb = kb / 1024;
        if (mb < 1024) return String.format(Locale.US, "%.1fMB", mb);
        return String.format(Locale.US, "%.1fGB", mb / 1024);
    }

    /** Deletes everything inside the internal and external cache directories. */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        // getExternalCacheDir can be null when external storage is unavailable.
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        // listFiles gives null on an I/O error, which is counted as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += sizeOf(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // The cache directories themselves are kept; only their contents go.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Contents first: File.delete fails on a directory that is not empty.
            deleteContents(child);
            child.delete();
        }
    }
}
