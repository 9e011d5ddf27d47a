/*
 * Accepts the exclusive lead offer on a click. It stops the vibration and the alarm, sends the
 * accept request through LeadActions, disables the buttons and cancels the notification. Unless
 * the offer is on demand, it then opens MainActivity.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.selrezo.partner.activities.ExclusiveApprovalNotificationActivity;
import com.selrezo.partner.activities.MainActivity;

import app.partner.util.AppUtils;
import app.partner.util.LeadActions;

import java.util.Objects;

public final class OfferAcceptClickListener implements View.OnClickListener {
    public final ExclusiveApprovalNotificationActivity activity;

    public OfferAcceptClickListener(ExclusiveApprovalNotificationActivity exclusiveApprovalNotificationActivity) {
        this.activity = exclusiveApprovalNotificationActivity;
    }

    @Override
    public final void onClick(View view) {

        AppUtils.INSTANCE.cancelVibration();
        // The alarm is cancelled before the request is sent, so it stops even if the request later
        // fails.
        activity.cancelAlarm(activity.notificationId, activity);
        // true means accept; the success toast shows once the request succeeds. Whatever the
        // outcome, the buttons are disabled and the notification cancelled right away.
        LeadActions.acceptOrRejectLead(activity.leadId, activity.partnerId, activity.partnerAuditId, activity.auctionId, true, "", "", activity.isOndemand, activity, "Lead offer accept success");
        activity.disableButtons();
        activity.cancelNotification();
        // The comparison is on the string "true". A null or any other value opens MainActivity.
        // Here the activity itself is not finished.
        if (!Objects.equals(activity.isOndemand, "true")) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
    }
}
