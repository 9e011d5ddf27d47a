package app.listeners;

import android.os.Handler;
import android.view.View;

import com.selrezo.partner.activities.ExclusiveApprovalNotificationActivity;

import app.partner.util.AppUtils;
import app.partner.util.LeadActions;

/**
 * Reject button on the exclusive offer screen. Unlike accept, it never opens MainActivity. It
 * closes this screen instead.
 */
public final class OfferRejectClickListener implements View.OnClickListener {
    public final ExclusiveApprovalNotificationActivity activity;

    public OfferRejectClickListener(ExclusiveApprovalNotificationActivity exclusiveApprovalNotificationActivity) {
        this.activity = exclusiveApprovalNotificationActivity;
    }

    @Override
    public final void onClick(View view) {
        ExclusiveApprovalNotificationActivity exclusiveApprovalNotificationActivity = this.activity;

        // Vibration and alarm stop before the request, so the alert ends whatever the result.
        AppUtils.INSTANCE.cancelVibration();
        exclusiveApprovalNotificationActivity.cancelAlarm(exclusiveApprovalNotificationActivity.notificationId, exclusiveApprovalNotificationActivity);
        // false means reject; the success toast shows once the request succeeds.
        LeadActions.acceptOrRejectLead(exclusiveApprovalNotificationActivity.leadId, exclusiveApprovalNotificationActivity.partnerId, exclusiveApprovalNotificationActivity.partnerAuditId, exclusiveApprovalNotificationActivity.auctionId, false, "", "", exclusiveApprovalNotificationActivity.isOndemand, exclusiveApprovalNotificationActivity, "Lead offer reject success");
        exclusiveApprovalNotificationActivity.disableButtons();
        exclusiveApprovalNotificationActivity.cancelNotification();
        // Whatever the outcome, the screen finishes 1500 ms later, leaving the disabled buttons on
        // screen until then. With no handler the screen stays open.
        Handler handler = exclusiveApprovalNotificationActivity.handler;
        if (handler != null) {
            handler.postDelayed(new ExclusiveFinishRunnable(exclusiveApprovalNotificationActivity), 1500);
        }
    }
}
