package app.listeners;

import android.content.Intent;
import android.view.View;

import com.selrezo.partner.activities.ExclusiveApprovalNotificationActivity;
import com.selrezo.partner.activities.MainActivity;

import app.partner.util.AppUtils;
import app.partner.util.LeadActions;

import java.util.Objects;

/**
 * Accept button on the exclusive offer screen.
 */
public final class OfferAcceptClickListener implements View.OnClickListener {
    public final ExclusiveApprovalNotificationActivity activity;

    public OfferAcceptClickListener(ExclusiveApprovalNotificationActivity exclusiveApprovalNotificationActivity) {
        this.activity = exclusiveApprovalNotificationActivity;
    }

    @Override
    public final void onClick(View view) {
        ExclusiveApprovalNotificationActivity exclusiveApprovalNotificationActivity = this.activity;

        // Vibration and alarm stop before the request, so the alert ends whatever the result.
        AppUtils.INSTANCE.cancelVibration();
        exclusiveApprovalNotificationActivity.cancelAlarm(exclusiveApprovalNotificationActivity.notificationId, exclusiveApprovalNotificationActivity);
        // true means accept; the success toast shows once the request succeeds. Whatever the
        // outcome, the buttons are disabled and the notification cancelled right away.
        LeadActions.acceptOrRejectLead(exclusiveApprovalNotificationActivity.leadId, exclusiveApprovalNotificationActivity.partnerId, exclusiveApprovalNotificationActivity.partnerAuditId, exclusiveApprovalNotificationActivity.auctionId, true, "", "", exclusiveApprovalNotificationActivity.isOndemand, exclusiveApprovalNotificationActivity, "Lead offer accept success");
        exclusiveApprovalNotificationActivity.disableButtons();
        exclusiveApprovalNotificationActivity.cancelNotification();
        // isOndemand is compared as a string. Unless it equals "true", MainActivity is opened
        // after the request.
        if (!Objects.equals(exclusiveApprovalNotificationActivity.isOndemand, "true")) {
            exclusiveApprovalNotificationActivity.startActivity(new Intent(exclusiveApprovalNotificationActivity, MainActivity.class));
        }
    }
}
