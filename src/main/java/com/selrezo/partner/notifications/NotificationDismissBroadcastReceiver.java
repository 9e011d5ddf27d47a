/*
 * Handles a dismissed notification. It reports the cancel event, and for notifications flagged
 * fromExclusive it drops the stored push entry and then schedules or cancels a repeating reminder
 * alarm to AlaramBroadcast. A per-id user_action_done flag in PrefsHelper decides which. Both
 * paths key the alarm by nId, so they refer to the same PendingIntent.
 */
package com.selrezo.partner.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrezo.partner.R;

import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class NotificationDismissBroadcastReceiver extends BroadcastReceiver {

  /**
   * Uses nId as the request code, so each notification id gets its own alarm; FLAG_UPDATE_CURRENT
   * replaces the extras of an existing one.
   */
  public final void scheduleAlarm(Context context, Bundle nData, int nId, long durationMillis) {

    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent alarmIntent = new Intent(context, AlaramBroadcast.class);
    alarmIntent.putExtra("nData", nData);
    alarmIntent.putExtra("nId", nId);
    PendingIntent pendingIntent;
    // Android 12 and later require an explicit mutability flag on a PendingIntent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      pendingIntent = PendingIntent.getBroadcast(context, nId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    } else pendingIntent = PendingIntent.getBroadcast(context, nId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    // Fires first one interval from now, then every interval after that; RTC_WAKEUP wakes the
    // device for it.
    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + durationMillis, durationMillis, pendingIntent);
  }

  @Override public void onReceive(Context context, Intent intent) {

    String messageType = intent.getStringExtra("messageType");
    String uniqueCode = intent.getStringExtra("uniqueCode");
    AppUtils
      .handleNotificationEvent(context.getString(R.string.notification_canceled), messageType, messageType, uniqueCode, context);
    System.out.println("dcba1234 Notification dismissed...............");

    if (intent.hasExtra("fromExclusive") && intent.getBooleanExtra("fromExclusive", false)) {

      Bundle nData = intent.getBundleExtra("data");

      if (nData.containsKey("firebaseKey")) {

        String pushNotificationsJsonString =
          PrefsHelper.INSTANCE.getString("pref_key_notifications", "");

        Type pushNotificationResponse =
          new TypeToken<HashMap<String, String>>(){}.getType();

        Gson gson = new Gson();
        Map<String, String> pushNotificationData;
        // An empty stored string means there are no saved entries, so an empty map is used instead
        // of parsing.
        if (pushNotificationsJsonString.isEmpty()) {
          pushNotificationData = new HashMap<>();
        } else {
          pushNotificationData =
            gson.fromJson(pushNotificationsJsonString, pushNotificationResponse);
        }
        pushNotificationData.remove(nData.getString("firebaseKey"));

        String json = gson.toJson(pushNotificationData);
        PrefsHelper.INSTANCE.putString("pref_key_notifications", json);
      }

      int nId = intent.getIntExtra("nId", 0);
      // For nId 7 the flag key is user_action_done7. While it is false the reminder is scheduled;
      // otherwise it is cancelled.
      if (!PrefsHelper.INSTANCE.getBoolean("user_action_done" + nId, false)) {
        // Remember when this notification was dismissed, keyed by its id
        SharedPreferences.Editor editor =
          PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).edit();
        editor.putLong(nId + "", SystemClock.elapsedRealtime());
        editor.apply();

        if (nData.containsKey("repeatDuration") && nData.containsKey("repeatLimit")) {
          // The int is widened to long before multiplying, so the product cannot overflow int; 5
          // gives 300000 ms. Both keys must be present for this branch.
          long repeatDuration = nData.getInt("repeatDuration");
          long durationMillis = repeatDuration * 60 * 1000;
          scheduleAlarm(context, nData, nId, durationMillis);
        } else if (nData.containsKey("deepLink") && "PACKERS_MOVERS_OFFERS".equals(nData.getString("deepLink"))) {
          // 600000 ms is a 10-minute interval.
          long durationMillis = 600000;
          scheduleAlarm(context, nData, nId, durationMillis);
        } else {
          // 240000 ms is a 4-minute interval, used when no other rule applies.
          long durationMillis = 240000;
          scheduleAlarm(context, nData, nId, durationMillis);
        }

      } else {
        // This intent carries no extras, but PendingIntent matching ignores extras, so the same
        // target class and request code nId still find the scheduled alarm.
        Intent alarmIntent = new Intent(context, AlaramBroadcast.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          pendingIntent = PendingIntent.getBroadcast(context, nId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else pendingIntent = PendingIntent.getBroadcast(context, nId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
      }
    }
  }
}
