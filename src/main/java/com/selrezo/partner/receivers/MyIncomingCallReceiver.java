/*
 * Reacts to phone-state broadcasts while the phone is ringing by closing the call timer dialog
 * that HybridWebActivity keeps in a static field.
 */
package com.selrezo.partner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import app.hybrid.HybridWebActivity;
import app.partner.util.AppLogger;

public class MyIncomingCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        if (extras.getString(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            try {
                // reportAndDismiss runs first, and the next check is done again afterwards, so the
                // timer is only cancelled if the dialog is still added after that call.
                if (HybridWebActivity.callTimerDialog != null && HybridWebActivity.callTimerDialog.isAdded()) HybridWebActivity.callTimerDialog.reportAndDismiss();
                if (HybridWebActivity.callTimerDialog != null && HybridWebActivity.callTimerDialog.isAdded() && HybridWebActivity.callTimerDialog.timer != null) {
                    HybridWebActivity.callTimerDialog.timer.cancel();
                    HybridWebActivity.callTimerDialog.dismissAllowingStateLoss();
                }
            } catch (Exception exception) {
                AppLogger.logException(exception);
            }
        }
    }
}
