package app.hybrid;

import com.selrezo.partner.hybridWebView.LeadDetailsWebActivity;

/**
 * Loads the given URL in the lead details activity.
 */
public final class ActivityUrlLoader implements Runnable {

    public final String url;
    public final LeadDetailsWebActivity.LeadDetailsObserver owner;

    public ActivityUrlLoader(LeadDetailsWebActivity.LeadDetailsObserver owner, String url) {
        // The activity is read from the observer when this runs, not when the loader is built.
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        owner.activity.fetchLeadDetails(url);
    }
}
