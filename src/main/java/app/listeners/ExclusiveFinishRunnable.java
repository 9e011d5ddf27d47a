/*
 * Finishes the exclusive approval screen only if its lifecycle is at least STARTED.
 * OfferRejectClickListener posts it 1500 ms after a reject, so a screen that has been stopped in
 * the meantime stays open.
 */
package app.listeners;

import androidx.lifecycle.Lifecycle;

import com.selrezo.partner.activities.ExclusiveApprovalNotificationActivity;

public final class ExclusiveFinishRunnable implements Runnable {
    public final ExclusiveApprovalNotificationActivity activity;

    public ExclusiveFinishRunnable(ExclusiveApprovalNotificationActivity exclusiveApprovalNotificationActivity) {
        this.activity = exclusiveApprovalNotificationActivity;
    }

    @Override
    public final void run() {
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            activity.finish();
        }
    }
}
