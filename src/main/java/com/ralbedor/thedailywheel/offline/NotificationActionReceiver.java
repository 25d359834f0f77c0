/*
 * Handles the pause, resume and cancel buttons on the download notifications by passing the
 * carried download id to Fetch. Fetch then reports the change to FileDownloadService's listener,
 * which updates the notification and database.
 */
package com.ralbedor.thedailywheel.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbedor.thedailywheel.util.S3Utils;
import com.tonyodev.fetch2.Fetch;

public class NotificationActionReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationAction";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // The id is the Fetch download id put in the intent by the service; -1 means the
                // extra is absent, and then nothing is done.
                int downloadId = intent.getIntExtra("downloadId", -1);
                Fetch fetch = S3Utils.getFetchObject(context);
                if (downloadId != -1) {
                    // These action strings match those set in FileDownloadService's
                    // PendingIntents; any other action is ignored.
                    switch (action) {
                        case "com.ralbedor.thedailywheel.cancel":
                            fetch.cancel(downloadId);
                            break;
                        case "com.ralbedor.thedailywheel.resume":
                            fetch.resume(downloadId);
                            break;
                        case "com.ralbedor.thedailywheel.pause":
                            fetch.pause(downloadId);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
