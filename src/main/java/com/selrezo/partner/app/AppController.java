package com.selrezo.partner.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import e.q.b;

import f.f.b.c;
import f.f.b.m.g_2;
import app.callback.ScreenNameProvider;
import app.partner.util.AppLogger;
import app.partner.util.PrefsHelper;
import app.partner.util.SmartlookHelper;

public class AppController extends b {

    public static AppController instance;

    public static String sessionToken;
    public static String deviceId;
    public ScreenNameProvider apiHelper;

    public int retryCount;
    public String cachedValue;
    public g_2 remoteConfig;
    public String authUrl = "https://www.app-host.example/";
    public String homeServicesUrl = "https://www.app-host.example/hs-backend/";
    public String lastMessage = "";

    public FirebaseAnalytics firebaseAnalytics;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        e.q.a.e(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "DUMMY_CHANNEL",
                    "STICKYSERVICE",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationMgr = getSystemService(NotificationManager.class);
            notificationMgr.createNotificationChannel(channel);
        }

        try {
            instance = this;
            e.q.a.e(this);
            c.e(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            authUrl = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("enteredAuthUrl", "https://www.app-host.example/");
            homeServicesUrl = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("enteredHomeServicesUrl", "https://www.app-host.example/hs-backend/");
            remoteConfig = g_2.a();
            SmartlookHelper.setup(this);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
