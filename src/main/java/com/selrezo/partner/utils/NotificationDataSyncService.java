/*
 * Posts event data carried by each start intent to a remote webhook from an IntentService worker
 * thread. On Android O and later, both onCreate and onStartCommand register one notification
 * channel and put the service in the foreground with an empty notification before any work runs.
 * Each intent's "android_events" string goes through Retrofit to a fixed path. The response is
 * discarded, and errors fall to the observer's base handling.
 */
package com.selrezo.partner.utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.network.BaseObserver;
import app.network.RetrofitClient;
import app.network.api.ApiService;
import app.partner.util.AppLogger;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class NotificationDataSyncService extends IntentService {
    public static final String TAG = NotificationDataSyncService.class.getSimpleName();

    public NotificationDataSyncService() {
        super(TAG);
        AppLogger.log("Service just got created");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26, so on older devices the service stays a
        // plain background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("nbPartner_general_channel",
                    "SamplePro Channel", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists adds no second channel, so repeating this
            // in onStartCommand is harmless.
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "nbPartner_general_channel");
            builder.setContentTitle("");

            builder.setContentText("");

            Notification notification = builder.build();

            // Id 1 is reused in onStartCommand, so the second call replaces this notification
            // rather than adding one. Foreground ids must not be zero.
            startForeground(1, notification);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The intent must carry extras; with none, bundle is null and the next line throws.
        Bundle bundle = intent.getExtras();
        String notificationData = bundle.getString("android_events");
        // The extra string is sent unchanged as the request body.
        RetrofitClient.createRetrofit().create(ApiService.class).postAndroidEvents("notification-api/webhook/app",notificationData)
                .subscribe(new BaseObserver<Response<ResponseBody>>(this, false, null) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    // The response is ignored, so the HTTP status is never checked here.
                    @Override
                    public void handleResponse(Response<ResponseBody> response) {
                    }
                });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("nbPartner_general_channel",
                    "SamplePro Channel", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "nbPartner_general_channel");
            builder.setContentTitle("");
            builder.setContentText("");

            Notification notification = builder.build();

            startForeground(1, notification);
        }
        // The superclass call queues the intent for onHandleIntent; without it no event would be
        // posted.
        return super.onStartCommand(intent, flags, startId);
    }

}
