package app.partner.fragments;

import android.content.Intent;
import android.view.View;

import com.selrezo.partner.activities.ActivityNotificationTroubleshoot;
import com.selrezo.partner.activities.FinancialDetailsActivity;
import com.selrezo.partner.activities.GetStartedActivity;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.activities.ProfileActivity;
import com.selrezo.partner.activities.ReferAppActivity;
import com.selrezo.partner.activities.WalletBalanceActivity;
import com.selrezo.partner.hybridWebView.ClaimAuctionWebActivity;
import com.selrezo.partner.hybridWebView.ClaimCleaningWebActivity;
import com.selrezo.partner.hybridWebView.IntercityBiddingWebActivity;
import com.selrezo.partner.hybridWebView.MyCalendarWebActivity;
import com.selrezo.partner.hybridWebView.MyEarningsWebActivity;
import com.selrezo.partner.hybridWebView.MySupervisorsWebActivity;
import com.selrezo.partner.notifications.NbPartnerFCMService;
import com.selrezo.partner.notifications.sticky_notifications.StickyNotificationService;
import com.selrezo.partner.services.LocationUploadService;

import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.DebounceClickListener;
import app.partner.util.PrefsHelper;

import io.reactivex.disposables.Disposable;

/**
 * One handler class serves every menu entry. It dispatches by identity against MenuFragment's
 * public view fields, so those fields must be bound before any click arrives.
 */
public class MenuClickListener extends DebounceClickListener {
    private final MenuFragment menuFragment;
    public static final int DEFAULT_CODE = 0;

    /**
     * debouncedView is not stored; the view passed to onDebouncedClick decides the action.
     */
    public MenuClickListener(MenuFragment menuFragment, View debouncedView) {
        super();
        this.menuFragment = menuFragment;
    }

    @Override
    public void addDisposable(Disposable disposable) {
        // Each debounce subscription is handed to the owning fragment's disposables, not kept by
        // this listener.
        this.menuFragment.disposables.add(disposable);
    }

    @Override
    public void onDebouncedClick(View v) {
        AppLogger.logDebug("onResponse: ");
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
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), WalletBalanceActivity.class));
        } else if (v == menuFragment.financialDetailsButton) {
            AppUtils.INSTANCE.trackHsEvent("ClickFinancialDetailsButton");
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), FinancialDetailsActivity.class));
        }  else if (v == menuFragment.claimAuctionLayout) {
            AppLogger.logEvent("ClickClaimAuctionButton");
            AppUtils.INSTANCE.trackHsEvent("ClickClaimAuctionButton");
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), ClaimAuctionWebActivity.class));
        } else if (v == menuFragment.claimCleaningLayout) {
            AppLogger.logEvent("ClickClaimAuctionButton");
            AppUtils.INSTANCE.trackHsEvent("ClickClaimCleaning");
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), ClaimCleaningWebActivity.class));
        } else if (v == menuFragment.referralLayout){
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), ReferAppActivity.class));
        } else if (v == menuFragment.troubleshootLayout){
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), ActivityNotificationTroubleshoot.class));
        } else if (v == menuFragment.biddingLayout) {
            menuFragment.startActivity(new Intent(menuFragment.getActivity(), IntercityBiddingWebActivity.class));
        } else if (v == menuFragment.logoutButton) {
            // sendTrackingStatus and the TokenRefresher thread start before PrefsHelper.clear().
            // The thread runs concurrently with the clear. Any exception stops the remaining
            // logout steps and is only logged.
            try {
                AppUtils.INSTANCE.trackHsEvent("ClickLogout");
                AppUtils.INSTANCE.sendTrackingStatus(menuFragment.getContext(), false);
                new Thread(TokenRefresher.instance).start();
                PrefsHelper.INSTANCE.clear();
                // The service stop is skipped when the fragment is detached, but the lines below
                // still use the activity and context.
                if (menuFragment.getActivity() != null) {
                    menuFragment.getActivity().stopService(new Intent(menuFragment.getActivity(), LocationUploadService.class));
                }
                menuFragment.startActivity(new Intent(menuFragment.getActivity(), GetStartedActivity.class));
                ((MainActivity) menuFragment.getActivity()).finish();

                menuFragment.getContext().stopService(new Intent(menuFragment.getContext(), StickyNotificationService.class));
                NbPartnerFCMService.cancelNotification(menuFragment.getContext(), null, 7);
            } catch (Exception e) {
                AppLogger.logException(e);
            }

        }
    }
}
