/*
 * Drives LeadsFragment paging. isLoading reports the fragment's flag. When the list is not
 * scrolling, onLoadMore marks a load in progress, appends a placeholder row after the first page
 * and calls loadLeads.
 */
package app.partner.fragments;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.partner.util.EndlessScrollListener;

public class PaginationScrollListener extends EndlessScrollListener {
    public final LeadsFragment fragment;

    public PaginationScrollListener(LeadsFragment fragment, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.fragment = fragment;
    }

    @Override
    public boolean isLoading() {
        return fragment.isLoading;
    }

    @Override
    public void onLoadMore() {
        if (fragment.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            // Set before the placeholder and the request, so isLoading() reports true until
            // removeLoadingItem clears it.
            fragment.isLoading = true;
            Log.i(LeadsFragment.TAG, "addLoadingItemToList: " + fragment.pageNumber);
            // a null entry shows the loading row at the end of the list
            if (fragment.pageNumber > 0) {
                fragment.adapter.leads.add(null);
                fragment.adapter.notifyItemInserted(fragment.adapter.leads.size() - 1);
            }
            fragment.loadLeads();
        }
    }
}
