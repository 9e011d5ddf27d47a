/*
 * Each click calls the home fragment's onFiltersApplied with all three arguments null.
 */
package app.partner.fragments;

import android.view.View;

public class BalanceRefreshClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public BalanceRefreshClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onFiltersApplied(null,null,null);
    }
}
