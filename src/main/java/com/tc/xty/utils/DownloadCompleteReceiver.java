/*
 * Handles a finished system download: it looks up the file's content URI and MIME type and offers
 * a chooser of apps to open it.
 */
package com.tc.xty.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 系统下载完成后打开下载的文件
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 when the extra is absent.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = manager.getUriForDownloadedFile(id);
        // The manager gives null when the id is unknown or the download did not succeed, and then
        // nothing is opened.
        if (uri != null) {
            Intent open = new Intent(Intent.ACTION_VIEW);
            open.setDataAndType(uri, manager.getMimeTypeForDownloadedFile(id));
            // NEW_TASK is needed because a receiver's context is not an activity; the read grant
            // lets the chosen app read the content URI.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(open, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
