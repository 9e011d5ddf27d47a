/*
 * Builds the My Jobs screen: it reads the stored rating for the header, wires the toolbar icons
 * and fills a pager with three MyJobsFragment pages. The static pagerChanged flag is how this
 * fragment tells whichever page resumes next to reload. Filters chosen in MyJobsFilterFragment
 * come back through onFiltersApplied and reach the All page only. The host activity must implement
 * CompletionCallback, which the hamburger icon calls.
 */
package app.partner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapters.ViewPagerAdapter;
import app.callback.CompletionCallback;
import app.partner.util.AppLogger;
import app.partner.util.PrefsHelper;

import com.google.android.material.tabs.TabLayout;
import com.selrezo.partner.R;

import io.reactivex.disposables.CompositeDisposable;

/**
 * My Jobs screen: the shared common_fragment header over a pager of All, Today and Tomorrow job
 * lists. The filter icon opens MyJobsFilterFragment; the reset icon clears the filters.
 */
public class HomeFragment extends BaseFragment implements MyJobsFilterFragment.FilterListener, View.OnClickListener {

    public static final String TAG = HomeFragment.class.getName();
    /**
     * Set when the pager is built or turns to another page. The MyJobsFragment resumed next clears
     * it and reloads.
     */
    public static boolean pagerChanged;

    public TextView headingText, ratingText;
    public ImageView hamburgerIcon, filterIcon, resetIcon;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public FrameLayout walletLayout;
    public ViewPagerAdapter pagerAdapter;
    public MyJobsFragment allJobsFragment;
    /**
     * The host activity as set in onAttach; the hamburger icon reports to it.
     */
    public CompletionCallback mainActivity;
    public View rootView;
    public CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement CompletionCallback fails here with a ClassCastException.
        mainActivity = (CompletionCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.common_fragment, container, false);
        // Any exception while finding or wiring views is logged and the partly built root is still
        // returned, so the screen appears without the steps that did not run.
        try {
            headingText = rootView.findViewById(R.id.tv_toolbar_heading);
            tabLayout = rootView.findViewById(R.id.tablayout_common);
            viewPager = rootView.findViewById(R.id.viewpager);
            walletLayout = rootView.findViewById(R.id.fl_wallet);
            filterIcon = rootView.findViewById(R.id.filterIcon);
            resetIcon = rootView.findViewById(R.id.ivResetFilter);
            hamburgerIcon = rootView.findViewById(R.id.ivHamburger);
            ratingText = rootView.findViewById(R.id.tvRating);

            headingText.setText(getString(R.string.my_jobs));
            String rating = PrefsHelper.INSTANCE.getString("PREF_KEY_RATING", "");
            // An empty or absent stored rating shows "NA".
            ratingText.setText(!TextUtils.isEmpty(rating) ? rating : "NA");

            walletLayout.setOnClickListener(new WalletClickListener2(this, walletLayout));
            hamburgerIcon.setOnClickListener(this);
            filterIcon.setOnClickListener(this);
            resetIcon.setVisibility(View.VISIBLE);
            resetIcon.setOnClickListener(new BalanceRefreshClickListener(this));

            // A new pager makes the first tab that resumes load its jobs.
            pagerChanged = true;
            pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
            // Kept in a field because filters are applied to this page alone.
            allJobsFragment = MyJobsFragment.newInstance(getString(R.string.all_jobs));
            // Pages are added in tab order: All at 0, Today at 1, Tomorrow at 2.
            pagerAdapter.addFragment(allJobsFragment, getString(R.string.all_jobs));
            pagerAdapter.addFragment(MyJobsFragment.newInstance(getString(R.string.today)), getString(R.string.today));
            pagerAdapter.addFragment(MyJobsFragment.newInstance(getString(R.string.tomorrow)), getString(R.string.tomorrow));
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            // The pager resumes the new page before it reports the selection, so the page is
            // resumed again once pagerChanged is set.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    pagerChanged = true;
                    pagerAdapter.getItem(position).onResume();
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Skipped while no host has been attached.
        if (v == hamburgerIcon && mainActivity != null) {
            mainActivity.onDone();
        } else if (v == filterIcon) {
            // A new filter dialog is created on each tap and shown through the child fragment
            // manager with the class name as its tag.
            new MyJobsFilterFragment(this).show(getChildFragmentManager(), MyJobsFilterFragment.class.getName());
        }
    }

    /**
     * The status key goes where MyJobsFragment keeps its third filter. All null clears the filters.
     */
    @Override
    public void onFiltersApplied(String jobStatusKey, String fromDate, String endDate) {
        // The arguments go in a different order from this method's own: dates first, then the
        // status key.
        allJobsFragment.refresh(fromDate, endDate, jobStatusKey);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends subscriptions tied to the view; clear, unlike dispose, leaves the composite able to
        // accept new ones if the view is built again.
        disposables.clear();
    }
}
