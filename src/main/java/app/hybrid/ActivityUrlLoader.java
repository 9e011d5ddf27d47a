/*
 * Runnable that, when run, asks the activity held by the given LeadDetailsObserver to fetch
 * details for the stored lead id. The call can then be handed to anything that runs Runnables
 * instead of being made at once.
 */
package app.hybrid;

import com.selrezo.partner.hybridWebView.LeadDetailsWebActivity;

/**
 * Fetches the given lead again in the lead details activity.
 */
public final class ActivityUrlLoader implements Runnable {

    public final String leadId;
    public final LeadDetailsWebActivity.LeadDetailsObserver owner;

    public ActivityUrlLoader(LeadDetailsWebActivity.LeadDetailsObserver owner, String leadId) {
        this.owner = owner;
        this.leadId = leadId;
    }

    @Override
    public void run() {
        owner.activity.fetchLeadDetails(leadId);
    }
}
