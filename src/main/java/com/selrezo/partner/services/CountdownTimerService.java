/*
 * A started service that owns one CountDownTimer and reports progress only through broadcasts
 * limited to this app, so binding returns null. onStartCommand replaces any running timer. Each
 * tick turns the remaining milliseconds into whole seconds, and onFinish sends the end marker and
 * stops the service.
 */
package com.selrezo.partner.services;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

/**
 * Counts down one minute for the job OTP screen's resend text. Every second it broadcasts
 * "countdown_br" with the seconds left (59 first, 0 last), then -1 when the minute is over. A new
 * start restarts the minute; stopping the service stops the broadcasts.
 */
public class CountdownTimerService extends Service {

    public static final String COUNTDOWN_BR = "com.selrezo.partner.services.countdown_br";
    public CountDownTimer countDownTimer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounding up and then subtracting one maps a tick at about 60000 ms left to 59,
                // and a tick at 500 ms left to 0.
                sendCountdown((int) Math.ceil(millisUntilFinished / 1000.0) - 1);
            }

            @Override
            public void onFinish() {
                sendCountdown(-1);
                // stopSelf ends the service, which then runs onDestroy.
                stopSelf();
            }
        }.start();
        // Not sticky, so if the process is killed the countdown is not resumed.
        return START_NOT_STICKY;
    }

    public void sendCountdown(int countdown) {
        Intent intent = new Intent(COUNTDOWN_BR);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("countdown", countdown);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
