/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links). Its service is
 * shut down and the served client needs Google Play services to resolve a link, so neither can be
 * had here. This replacement reads the link from the data of the intent that opened the activity,
 * as a deep link delivers it, and answers null when the intent carries none.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return Tasks.forResult(null);
        }
        return Tasks.forResult(new PendingDynamicLinkData(intent.getData()));
    }
}
