/*
 * Triggers paging for the jobs list in MyJobsFragment. isLoading reports the fragment's
 * isLoadingMore flag. onLoadMore sets that flag, appends a loading row, and then loads the next
 * page from one of two URLs. Nothing here sets the flag back to false.
 */
package app.partner.fragments;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.partner.util.AppUtils;
import app.partner.util.EndlessScrollListener;

public class LeadsPaginationListener extends EndlessScrollListener {

    public final MyJobsFragment listFragment;

    public LeadsPaginationListener(MyJobsFragment listFragment, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.listFragment = listFragment;
    }

    @Override
    public boolean isLoading() {
        return listFragment.isLoadingMore;
    }

    @Override
    public void onLoadMore() {
        // The flag is set before the request starts, so isLoading is already true while the page
        // is loading.
        listFragment.isLoadingMore = true;
        listFragment.addLoadingItemToList();

        // Accounts with the legal service page through legalNewJobsUrl; all others use jobsUrl.
        String url = AppUtils.INSTANCE.hasLegalService() ? this.listFragment.legalNewJobsUrl : this.listFragment.jobsUrl;
        listFragment.loadJobs(url);
    }
}
