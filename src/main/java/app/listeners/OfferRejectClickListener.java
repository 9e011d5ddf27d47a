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

        // Vibration and alarm stop before the request, so the alert ends whatever the result.
        AppUtils.INSTANCE.cancelVibration();
        activity.cancelAlarm(activity.notificationId, activity);
        // false means reject; the success toast shows once the request succeeds.
        LeadActions.acceptOrRejectLead(activity.leadId, activity.partnerId, activity.partnerAuditId, activity.auctionId, false, "", "", activity.isOndemand, activity, "Lead offer reject success");
        activity.disableButtons();
        activity.cancelNotification();
        // Whatever the outcome, the screen finishes 1500 ms later, leaving the disabled buttons on
        // screen until then. With no handler the screen stays open.
        Handler handler = activity.handler;
        if (handler != null) {
            handler.postDelayed(new ExclusiveFinishRunnable(activity), 1500);
        }
    }
}
