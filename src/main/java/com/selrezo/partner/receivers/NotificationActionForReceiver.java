/*
 * Handles the deny and allow buttons of accept/reject lead notifications. Lead, partner, auction
 * and API details come from the "bundle" extra and are passed to LeadActions.acceptOrRejectLead,
 * followed by a notification analytics event. Coordinates open a map, and allow also opens
 * MainActivity. Whatever the action, the notification is then cancelled by its id. For
 * notifications flagged isFrom, the user's action is recorded in preferences and the matching
 * AlarmManager alarm is cancelled.
 */
package com.selrezo.partner.receivers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrezo.partner.R;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.notifications.AlaramBroadcast;
import com.selrezo.partner.notifications.NbPartnerFCMService;

import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.LeadActions;
import app.partner.util.PrefsHelper;

public class NotificationActionForReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String messageType;
        AppLogger.printLog("onReceive");
        String action = intent.getAction();
        Bundle extras = intent.getBundleExtra("bundle");
        String uniqueCode = "";
        String leadId = "";
        if (extras != null) {
            // uniqueCode and messageType are only read when a non-empty "route" is present;
            // otherwise messageType is empty and uniqueCode stays "".
            if (TextUtils.isEmpty(extras.getString("route"))) {
                messageType = "";
            } else {
                uniqueCode = extras.getString("uniqueCode");
                messageType = extras.getString("messageType");
            }
        } else {
            messageType = "";
        }
        String auctionId = "";
        String partnerId = "";
        String partnerAuditId = "";
        String denyApi = "";
        String approveApi = "";
        int notificationId = 0;
        double lng = 0.0d;
        double lat = 0.0d;
        boolean isFrom = false;
        // Missing keys fall back to Bundle defaults, so notificationId becomes 0 and lat and lng
        // become 0.0 when they are absent.
        if (intent.hasExtra("bundle")) {
            Bundle bundleExtra = intent.getBundleExtra("bundle");
            if (bundleExtra != null) {
                auctionId = bundleExtra.getString("auctionId");
                leadId = bundleExtra.getString("leadId");
                partnerId = bundleExtra.getString("partnerId");
                partnerAuditId = bundleExtra.getString("partnerAuditId");
                notificationId = bundleExtra.getInt("notificationId");
                isFrom = bundleExtra.getBoolean("isFrom");
                denyApi = bundleExtra.getString("denyApi");
                approveApi = bundleExtra.getString("approveApi");
                lat = bundleExtra.getDouble("lat");
                lng = bundleExtra.getDouble("lng");
            }
        }
        if (action != null) {
            AppLogger.printLog(action);
            if (action.equals("deny")) {
                AppUtils.INSTANCE.cancelVibration();
                // Rejection passes denyApi and an empty approve URL; the allow branch passes the
                // reverse.
                LeadActions.acceptOrRejectLead(leadId, partnerId, partnerAuditId, auctionId, false, "", denyApi, "", context, null);
                AppUtils.handleNotificationEvent(context.getString(R.string.notification_canceled), messageType, messageType, uniqueCode, context);
                // A latitude of exactly 0 counts as absent and skips the map; longitude is not
                // checked. With lat 12.5 and lng 77.6 the URI is "geo:0,0?q=12.5,77.6?q=name".
                if (lat != 0.0d && !Double.isNaN(lat)) {
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + lat + "," + lng + "?q=name"));
                    // Needed because the activity is started from a receiver context, not from an
                    // activity.
                    mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mapIntent, new Bundle());
                }
            } else if (action.equals("allow")) {
                AppUtils.INSTANCE.cancelVibration();
                LeadActions.acceptOrRejectLead(leadId, partnerId, partnerAuditId, auctionId, true, approveApi, "", "", context, null);
                AppUtils.handleNotificationEvent(context.getString(R.string.notification_open), messageType, messageType, uniqueCode, context);
                if (lat != 0.0d && !Double.isNaN(lat)) {
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + lat + "," + lng + "?q=name"));
                    mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mapIntent, new Bundle());
                }
                // Only allow brings up MainActivity, after the map intent if one was started.
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent, new Bundle());
            }
        }
        // This cleanup runs for any action, including a null or unrecognized one, and uses id 0
        // when the bundle was missing.
        AppLogger.printLog("removeNotification noId" + notificationId);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        NbPartnerFCMService.cancelNotification(context, "Accept/Reject", notificationId);
        if (isFrom) {
            // The key ends in the id, for example "user_action_done7" for notification 7.
            PrefsHelper.INSTANCE.putBoolean("user_action_done" + notificationId, Boolean.TRUE);
            Intent alarmIntent = new Intent(context, AlaramBroadcast.class);
            // The request code and intent must match the scheduled ones for the cancel to hit it.
            PendingIntent broadcast = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE) : PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(broadcast);
            // Cancels the PendingIntent itself as well, not only the alarm that was scheduled with
            // it.
            broadcast.cancel();
        }
    }
}
