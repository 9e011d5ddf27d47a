/*
 * Routes debounced clicks on the side menu. It compares the clicked view by identity with
 * MenuFragment's public view fields, so those fields must already be bound, which MenuFragment
 * does in onCreateView before attaching these listeners. Most rows start an activity, some after
 * recording a tracking event, and the logout row calls AppUtils.logout instead. Subscriptions
 * created by the debounce base class are handed to the fragment's CompositeDisposable, whose
 * lifetime is tied to the fragment's view.
 */
package app.partner.fragments;

import android.content.Intent;
import android.view.View;

import com.selrezo.partner.activities.ActivityNotificationTroubleshoot;
import com.selrezo.partner.activities.FinancialDetailsActivity;
import com.selrezo.partner.activities.ProfileActivity;
import com.selrezo.partner.activities.ReferAppActivity;
import com.selrezo.partner.activities.WalletBalanceActivity;
import com.selrezo.partner.hybridWebView.ClaimAuctionWebActivity;
import com.selrezo.partner.hybridWebView.ClaimCleaningWebActivity;
import com.selrezo.partner.hybridWebView.IntercityBiddingWebActivity;
import com.selrezo.partner.hybridWebView.MyCalendarWebActivity;
import com.selrezo.partner.hybridWebView.MyEarningsWebActivity;
import com.selrezo.partner.hybridWebView.MySupervisorsWebActivity;

import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.DebounceClickListener;

import io.reactivex.disposables.Disposable;

public class MenuClickListener extends DebounceClickListener {
    private final MenuFragment menuFragment;

    /**
     * Each menu row gets its own instance, but every instance shares the same fragment and its
     * disposables.
     */
    public MenuClickListener(MenuFragment menuFragment, View debouncedView) {
        super();
        this.menuFragment = menuFragment;
    }

    /**
     * Putting the subscription into the fragment's composite lets MenuFragment.onDestroyView clear
     * it together with all other rows' subscriptions.
     */
    @Override
    public void addDisposable(Disposable disposable) {
        this.menuFragment.disposables.add(disposable);
    }

    @Override
    public void onDebouncedClick(View v) {
        AppLogger.logDebug("onResponse: ");
        // The chain stops at the first field equal to v; a view matching none of them, such as the
        // back button, does nothing here.
        if (v == menuFragment.profileButton){
            AppUtils.INSTANCE.trackHsEvent("ClickProfileButton");
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), ProfileActivity.class));
        } else if (v == menuFragment.earningsLayout) {
            AppUtils.INSTANCE.trackHsEvent("ClickMyEarningsButton");
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), MyEarningsWebActivity.class));
        } else if (v == menuFragment.supervisorButton) {
            AppUtils.INSTANCE.trackHsEvent("ClickMySupervisorsButton");
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), MySupervisorsWebActivity.class));
        } else if (v == menuFragment.calendarButton) {
            AppUtils.INSTANCE.trackHsEvent("ClickMyCalendarButton");
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), MyCalendarWebActivity.class));
        } else if (v == menuFragment.walletLayout) {
            // The wallet row starts its activity without a tracking event, as do the referral,
            // troubleshoot and bidding rows.
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), WalletBalanceActivity.class));
        } else if (v == menuFragment.financialDetailsButton) {
            AppUtils.INSTANCE.trackHsEvent("ClickFinancialDetailsButton");
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), FinancialDetailsActivity.class));
        }  else if (v == menuFragment.claimAuctionLayout) {
            // The claim rows record the event through both AppLogger and AppUtils, while the other
            // tracked rows use only AppUtils.
            AppLogger.logEvent("ClickClaimAuctionButton");
            AppUtils.INSTANCE.trackHsEvent("ClickClaimAuctionButton");
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), ClaimAuctionWebActivity.class));
        } else if (v == menuFragment.claimCleaningLayout) {
            AppLogger.logEvent("ClickClaimCleaning");
            AppUtils.INSTANCE.trackHsEvent("ClickClaimCleaning");
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), ClaimCleaningWebActivity.class));
        } else if (v == menuFragment.referralLayout){
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), ReferAppActivity.class));
        } else if (v == menuFragment.troubleshootLayout){
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), ActivityNotificationTroubleshoot.class));
        } else if (v == menuFragment.biddingLayout) {
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), IntercityBiddingWebActivity.class));
        } else if (v == menuFragment.logoutButton) {
            AppUtils.INSTANCE.trackHsEvent("ClickLogout");
            // Logout needs both the context and the activity, read from the fragment at click
            // time.
            AppUtils.INSTANCE.logout(menuFragment.getContext(), menuFragment.getActivity());
        }
    }
}
