/*
 * Closes the approval notification screen on a click, first logging a close event through
 * AppUtils.trackHsEvent and then finishing the activity.
 */
package app.listeners;

import android.view.View;

import com.selrezo.partner.activities.ApprovalNotificationActivity;

import app.partner.util.AppUtils;

public final class ApprovalCloseClickListener implements View.OnClickListener {
    public final ApprovalNotificationActivity activity;

    public ApprovalCloseClickListener(ApprovalNotificationActivity approvalNotificationActivity) {
        this.activity = approvalNotificationActivity;
    }

    @Override
    public final void onClick(View view) {
        // The event is sent before finish so it is logged while the activity is still running.
        AppUtils.INSTANCE.trackHsEvent("Click-Close-Notification");
        activity.finish();
    }
}
