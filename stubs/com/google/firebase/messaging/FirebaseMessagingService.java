// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging):
// FirebaseMessagingService. A real android.app.Service: Google Play services starts it with an
// intent whose action is com.google.firebase.MESSAGING_EVENT and whose extras are the message, and
// it calls onMessageReceived(RemoteMessage) on a background thread, then stops itself; an intent
// with action com.google.firebase.messaging.NEW_TOKEN (extra "token") calls onNewToken(String).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String action = intent == null ? null : intent.getAction();
                    if ("com.google.firebase.MESSAGING_EVENT".equals(action)) {
                        Bundle extras = intent.getExtras();
                        // Every MESSAGING_EVENT reaches onMessageReceived here; the real service
                        // reads the message_type extra and sends deleted-message, sent and
                        // send-error events to their own callbacks.
                        onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
                    } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(action)) {
                        onNewToken(intent.getStringExtra("token"));
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
