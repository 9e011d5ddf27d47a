// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): FirebaseInstanceId. On a
// phone the id and the messaging token come from Google's servers; here both are made on this
// device (random UUIDs) and kept in the app's SharedPreferences until deleteInstanceId(). A new
// token is handed to the app's FirebaseMessagingService as FCM does (action NEW_TOKEN).
package com.google.firebase.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.stand_in";
    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized String getId() {
        String id = prefs().getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString("id", id).apply();
        }
        return id;
    }

    public Task<InstanceIdResult> getInstanceId() {
        String token;
        boolean created = false;
        synchronized (this) {
            token = prefs().getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs().edit().putString("token", token).apply();
                created = true;
            }
        }
        if (created) {
            dispatchNewToken(token);
        }
        // The task is already complete here; the real one completes once Google's servers issue
        // the token.
        return Tasks.forResult(new InstanceIdResult(token));
    }

    /** Forgets the id and the token; the next call makes new ones. */
    public synchronized void deleteInstanceId() throws IOException {
        // No network work is done and IOException is never thrown here; the real call blocks and
        // must not run on the main thread.
        prefs().edit().remove("id").remove("token").apply();
    }

    private void dispatchNewToken(String token) {
        Intent query = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services == null || services.isEmpty()) {
            return;
        }
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .setComponent(new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name))
                .putExtra("token", token);
        context.startService(intent);
    }
}
