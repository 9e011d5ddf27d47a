/*
 * Builds the side menu screen. It inflates the layout and binds each row into public fields, which
 * MenuClickListener compares against to route clicks. It then hides the rows a supervisor must not
 * see, attaches a MenuClickListener to each tappable row and a BackClickListener to the back icon,
 * and fills name, email, version and rating from default SharedPreferences. Each of these three
 * stages has its own try block, so an exception in one is logged and the later stages still run.
 * The disposables collect the debounce subscriptions of the listeners and are cleared when the
 * view is destroyed.
 */
package app.partner.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrezo.partner.R;

import app.partner.util.AppLogger;
import app.partner.util.PrefsHelper;

import io.reactivex.disposables.CompositeDisposable;

public class MenuFragment extends BaseFragment {

    /**
     * These fields are public because MenuClickListener reads them to find out which row was
     * clicked.
     */
    public TextView nameText, emailText, profileButton, ratingText, versionText, logoutButton, calendarButton, supervisorButton, financialDetailsButton;
    public RelativeLayout earningsLayout, walletLayout, claimAuctionLayout,claimCleaningLayout, referralLayout, troubleshootLayout, biddingLayout, claimJobsLayout;
    public LinearLayout supervisorLayout, gstLayout, calendarLayout;


    public View rootView;
    public ImageView backButton;
    public static final String TAG = MenuFragment.class.getName();
    /**
     * Filled through MenuClickListener.addDisposable; it is cleared rather than disposed, so it
     * can take new subscriptions if the view is created again.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        // If a lookup returns null, the first setVisibility on it throws; the catch logs it and
        // any hides after that point are skipped.
        try {

            nameText = rootView.findViewById(R.id.tv_menu_name);
            emailText = rootView.findViewById(R.id.tv_menu_email);
            profileButton = rootView.findViewById(R.id.tv_menu_profile);
            earningsLayout = rootView.findViewById(R.id.rl_menu_my_earnings);
            supervisorButton = rootView.findViewById(R.id.tv_menu_my_supervisor);
            calendarButton = rootView.findViewById(R.id.tv_menu_my_calendar);
            walletLayout = rootView.findViewById(R.id.rl_menu_walletbalance);
            financialDetailsButton = rootView.findViewById(R.id.tv_menu_financial_detail);
            logoutButton = rootView.findViewById(R.id.tv_menu_logout);
            versionText = rootView.findViewById(R.id.tv_menu_app_version);
            supervisorLayout = rootView.findViewById(R.id.ll_supervisor);
            calendarLayout = rootView.findViewById(R.id.ll_calendar);
            gstLayout = rootView.findViewById(R.id.llGstDetails);
            claimAuctionLayout = rootView.findViewById(R.id.rlClaimAuction);
            ratingText = rootView.findViewById(R.id.tv_rating);
            claimCleaningLayout = rootView.findViewById(R.id.rl_menu_claim_cleaning_jobs);
            backButton = rootView.findViewById(R.id.iv_menu_back);
            referralLayout = rootView.findViewById(R.id.rl_referral);
            troubleshootLayout = rootView.findViewById(R.id.rl_troubleshoot);
            biddingLayout = rootView.findViewById(R.id.rl_menu_claim_cleaning_jobs_bidding);
            // This looks up the same id as claimCleaningLayout, so both fields hold one view and
            // hiding claimJobsLayout also hides the claim-cleaning row.
            claimJobsLayout = rootView.findViewById(R.id.rl_menu_claim_cleaning_jobs);


            // The flag is written by SocialSignInFragment.saveUserDetails with a default of false,
            // so a missing value shows every row.
            if (PrefsHelper.INSTANCE.getBoolean("isSupervisor", false)) {
                supervisorLayout.setVisibility(View.GONE);
                gstLayout.setVisibility(View.GONE);
                calendarLayout.setVisibility(View.GONE);
                earningsLayout.setVisibility(View.GONE);
                biddingLayout.setVisibility(View.GONE);
                claimJobsLayout.setVisibility(View.GONE);
                claimAuctionLayout.setVisibility(View.GONE);
                emailText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // A null row here throws at its setOnClickListener, which leaves that row and all rows
        // after it without listeners.
        try {
            profileButton.setOnClickListener(new MenuClickListener(this, profileButton));
            earningsLayout.setOnClickListener(new MenuClickListener(this, earningsLayout));
            supervisorButton.setOnClickListener(new MenuClickListener(this, supervisorButton));
            calendarButton.setOnClickListener(new MenuClickListener(this, calendarButton));
            walletLayout.setOnClickListener(new MenuClickListener(this, walletLayout));
            financialDetailsButton.setOnClickListener(new MenuClickListener(this, financialDetailsButton));
            logoutButton.setOnClickListener(new MenuClickListener(this, logoutButton));
            claimAuctionLayout.setOnClickListener(new MenuClickListener(this, claimAuctionLayout));
            biddingLayout.setOnClickListener(new MenuClickListener(this, biddingLayout));
            claimCleaningLayout.setOnClickListener(new MenuClickListener(this, claimCleaningLayout));
            referralLayout.setOnClickListener(new MenuClickListener(this, referralLayout));
            troubleshootLayout.setOnClickListener(new MenuClickListener(this, troubleshootLayout));
            backButton.setOnClickListener(new BackClickListener(this));

        } catch (Exception e) {
            AppLogger.logException(e);
        }


        try {
            // Both values default to the empty string, which hides the matching row below.
            String email = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("userEmail", "");
            String fullName = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("userFullName", "");

            // Supervisors never see the email, as set above.
            if (TextUtils.isEmpty(email) || PrefsHelper.INSTANCE.getBoolean("isSupervisor", false)) {
                emailText.setVisibility(View.GONE);
            } else {
                emailText.setVisibility(View.VISIBLE);
                emailText.setText(email);
            }


            // A missing or empty full name hides the name row instead of showing a blank line.
            if (TextUtils.isEmpty(fullName)) {
                nameText.setVisibility(View.GONE);
            } else {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(fullName);
            }
            // The version shown is the literal passed into the version_name format string, not a
            // value read from the installed package.
            versionText.setText(getString(R.string.version_name, "2.3.76"));

            // An empty or missing rating hides the rating row; any non-empty string is shown
            // exactly as stored.
            String rating = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("PREF_KEY_RATING", "");
            if (!TextUtils.isEmpty(rating)) {
                ratingText.setVisibility(View.VISIBLE);
                ratingText.setText(rating);
            } else {
                ratingText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing on view destruction stops the debounce subscriptions from outliving the row
        // views they were created for.
        disposables.clear();
    }
}
