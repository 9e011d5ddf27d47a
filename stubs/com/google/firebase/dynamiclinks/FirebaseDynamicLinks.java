// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links):
// FirebaseDynamicLinks. On a phone Google's link service resolves the short link; here an intent
// with data succeeds with link data, and one without succeeds with null.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        // Any data URI counts here; the real service resolves the link and gives null when it is
        // not a dynamic link.
        return Tasks.forResult(intent == null || intent.getData() == null ? null : new PendingDynamicLinkData());
    }
}
