package app.partner.fragments;

import android.view.View;

/**
 * Refresh button handler that calls onFiltersApplied with all three values null.
 */
public class BalanceRefreshClickListener implements View.OnClickListener {
    public final HomeFragment walletFragment;

    public BalanceRefreshClickListener(HomeFragment targetActivity) {
        this.walletFragment = targetActivity;
    }

    @Override
    public void onClick(View v) {
        walletFragment.onFiltersApplied(null,null,null);
    }
}
