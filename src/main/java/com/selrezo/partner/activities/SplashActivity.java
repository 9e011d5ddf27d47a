package com.selrezo.partner.activities;

import android.os.Bundle;
import android.os.Handler;

import com.selrezo.partner.R;

import e.b.c.i_2;

import app.partner.core.listeners.DynamicLinkFailureListener;
import app.partner.core.listeners.DynamicLinkSuccessListener;
import app.partner.core.listeners.OpenNextScreenRunnable;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;

public class SplashActivity extends i_2 {
    public static final String CLASS_NAME = com.selrezo.partner.activities.SplashActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppUtils.INSTANCE.registerFcmToken(this);

        try {
            Class<f.f.b.o.a> linksClass = f.f.b.o.a.class;
            f.f.b.o.a dynamicLinks;
            synchronized (linksClass) {
                f.f.b.c firebaseApp = f.f.b.c.b();
                synchronized (linksClass) {
                    firebaseApp.a();
                    dynamicLinks = firebaseApp.d.a(linksClass);
                }
            }
            dynamicLinks.a(getIntent())
                    .f(this, new DynamicLinkSuccessListener(this))
                    .c(this, new DynamicLinkFailureListener(this));
        } catch (Exception e) {
            AppLogger.logException(e);
            try {
                new Handler().postDelayed(new OpenNextScreenRunnable(this), 500);
            } catch (Exception e2) {
                AppLogger.logException(e2);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public static void openNextScreen(SplashActivity activity) {
        try {
            new Handler().postDelayed(new OpenNextScreenRunnable(activity), 500);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
