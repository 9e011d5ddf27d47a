/*
 * Opens a web claim screen when the exclusive notification's button is clicked. The activity's
 * deep link chooses the auction or the cleaning screen.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.selrezo.partner.activities.ExclusiveApprovalNotificationActivity;
import com.selrezo.partner.hybridWebView.ClaimAuctionWebActivity;
import com.selrezo.partner.hybridWebView.ClaimCleaningWebActivity;

public final class PackersMoversClickListener implements View.OnClickListener {
    public final ExclusiveApprovalNotificationActivity activity;

    public PackersMoversClickListener(ExclusiveApprovalNotificationActivity exclusiveApprovalNotificationActivity) {
        this.activity = exclusiveApprovalNotificationActivity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, ClaimCleaningWebActivity.class);

        // Both offer names match ignoring case and open ClaimAuctionWebActivity. Any other deep
        // link, including null, opens ClaimCleaningWebActivity.
        activity.startActivity("EXCLUSIVE_PACKERS_MOVERS_OFFER".equalsIgnoreCase(activity.deepLink) || "PACKERS_MOVERS_OFFERS".equalsIgnoreCase(activity.deepLink) ? new Intent(activity, ClaimAuctionWebActivity.class) : intent);

    }
}
