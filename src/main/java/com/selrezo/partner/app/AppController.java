/*
 * Application subclass that runs once per process before any activity starts. It creates a
 * high-importance notification channel, stores itself in a static field for getInstance, and
 * starts Firebase and analytics. It then reads the auth and home-services base URLs from default
 * shared preferences, falling back to the built-in defaults. Other code reads these public fields
 * and the static session values directly.
 */
package com.selrezo.partner.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;

import app.callback.ScreenNameProvider;
import app.partner.util.AppLogger;
import app.partner.util.PrefsHelper;
import app.partner.util.SmartlookHelper;

public class AppController extends MultiDexApplication {

    /**
     * Assigned in onCreate; getInstance returns null before then.
     */
    public static AppController instance;

    public static String sessionToken;
    public static String deviceId;
    public ScreenNameProvider apiHelper;

    public int retryCount;
    public FirebaseDatabase firebaseDatabase;
    public String authUrl = "https://www.app-host.example/";
    public String homeServicesUrl = "https://www.app-host.example/hs-backend/";
    public String lastMessage = "";
    public String cookieFromWeb;

    public FirebaseAnalytics firebaseAnalytics;

    public static AppController getInstance() {
        return instance;
    }

    public void setApiHelper(ScreenNameProvider apiHelper) {
        this.apiHelper = apiHelper;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before onCreate runs, so classes outside the main dex can
        // be found; onCreate installs it again.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // NotificationChannel exists only from API 26 onward; older versions post notifications
        // without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel shows its notifications in full on the lock screen and uses high
            // importance.
            NotificationChannel channel = new NotificationChannel(
                    "DUMMY_CHANNEL",
                    "STICKYSERVICE",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationMgr = getSystemService(NotificationManager.class);
            notificationMgr.createNotificationChannel(channel);
        }

        // All steps share one catch, so a failure in any of them logs and skips the rest, leaving
        // the field defaults in place. instance is assigned first, so getInstance works even when
        // a later step fails.
        try {
            instance = this;
            MultiDex.install(this);
            FirebaseApp.initializeApp(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Values stored under these keys override the defaults, and the preferences are read
            // through PrefsHelper's context.
            authUrl = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("enteredAuthUrl", "https://www.app-host.example/");
            homeServicesUrl = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("enteredHomeServicesUrl", "https://www.app-host.example/hs-backend/");
            firebaseDatabase = FirebaseDatabase.getInstance();
            SmartlookHelper.setup(this);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
