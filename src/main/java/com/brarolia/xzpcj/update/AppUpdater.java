/*
 * Downloads a new APK through the system DownloadManager, which runs the transfer and shows a
 * notification that stays after completion.
 */
package com.brarolia.xzpcj.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.brarolia.xzpcj.R;

import java.io.File;

/** App updates. */
public class AppUpdater {
    private static final String APK_NAME = "update.apk";

    /** Hands the APK at url to the system DownloadManager (external files dir, Download/update.apk). */
    public static void startDownload(Context context, String url) {
        File old = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
        // Removes an earlier download so the new one can be saved as update.apk rather than beside
        // it; the result of delete is ignored.
        if (old.exists()) old.delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(context.getString(R.string.core_update_title));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // An app-specific external folder, so no storage permission is involved in writing there.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, APK_NAME);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
