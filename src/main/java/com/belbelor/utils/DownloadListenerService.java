/*
 * On any broadcast it receives, opens userguide.pdf from the public Downloads directory in an app
 * that can view PDFs. The file is shared through a FileProvider content URI with a read grant.
 */
package com.belbelor.utils;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

public class DownloadListenerService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The path is fixed and does not depend on anything the broadcast carried.
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "userguide.pdf");
        // The authority is the package name, so the FileProvider must be declared with that
        // authority and cover this directory. Otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri path = FileProvider.getUriForFile(context, context.getPackageName(), file);
        final Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
        pdfOpenintent.setDataAndType(path, "application/pdf");
        // The read grant lets the viewer open the content URI. NEW_TASK is needed because a
        // receiver's context is not an activity.
        pdfOpenintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 28) {
            pdfOpenintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no installed app can show PDFs, the exception is printed and the broadcast ends
        // without opening anything.
        try {
            context.startActivity(pdfOpenintent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
