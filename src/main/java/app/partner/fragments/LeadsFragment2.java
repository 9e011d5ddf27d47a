/*
 * Shows the new-leads screen on the shared common_fragment layout: a toolbar with heading, rating,
 * wallet and hamburger controls, and a ViewPager holding a single LeadsFragment page. The host
 * must be MainActivity, since onAttach casts the context and keeps it as a CompletionCallback.
 * Each setup stage has its own try block, so one failure is logged without stopping the later
 * stages. The hamburger listener is the exception, since it is set outside any try.
 */
package app.partner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import io.reactivex.disposables.CompositeDisposable;
import com.selrezo.partner.R;
import com.selrezo.partner.activities.MainActivity;

public class LeadsFragment2 extends BaseFragment {

    public static final String TAG = LeadsFragment2.class.getName();
    public TextView headingText;
    public ImageView hamburgerIcon, filterIcon;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public FrameLayout walletLayout;
    public TextView completedText, pendingText, ratingText;
    public CompletionCallback mainActivity;
    public ViewPagerAdapter pagerAdapter ;
    public View rootView;
    public CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the fragment is attached to any activity other than
        // MainActivity.
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.common_fragment, container, false);
        try {

            headingText = rootView.findViewById(R.id.tv_toolbar_heading);
            tabLayout = rootView.findViewById(R.id.tablayout_common);
            viewPager = rootView.findViewById(R.id.viewpager);
            walletLayout = rootView.findViewById(R.id.fl_wallet);

            filterIcon = rootView.findViewById(R.id.filterIcon);
            hamburgerIcon = rootView.findViewById(R.id.ivHamburger);

            ratingText = rootView.findViewById(R.id.tvRating);
            // The filter, pending and completed controls are hidden on this screen.
            filterIcon.setVisibility(View.GONE);
            completedText = rootView.findViewById(R.id.tvCompleted);
            pendingText = rootView.findViewById(R.id.tvPending);
            pendingText.setVisibility(View.GONE);
            completedText.setVisibility(View.GONE);

            // The rating is read from default shared preferences using PrefsHelper's context
            // rather than this fragment's. An empty or absent value shows "NA", while a stored
            // value such as "4.5" is shown as is.
            String rating = PreferenceManager
                    .getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext())
                    .getString("PREF_KEY_RATING", "");

            if(!TextUtils.isEmpty(rating)){
                ratingText.setText(rating);
            }else{
                ratingText.setText("NA");
            }
        }catch (Exception e){
            AppLogger.logError(e);
        }
        try{
            headingText.setText(getString(R.string.new_leads));
        }catch (Exception e){
            AppLogger.logError(e);
        }
        try{
            walletLayout.setOnClickListener(new WalletClickListener(this, walletLayout));
        }catch (Exception e){
            AppLogger.logError(e);
        }

        // This call is not wrapped, so an exception here, such as one from a missing hamburger
        // view, propagates out of onCreateView.
        hamburgerIcon.setOnClickListener(new OptionClickListener(this));
        try{

            tabLayout.setVisibility(View.GONE);
            pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

            // Linking the tabs before setAdapter works because TabLayout follows adapter changes
            // on the pager. The tabs stay hidden anyway, and the child fragment manager ties the
            // page to this fragment's lifecycle.
            tabLayout.setupWithViewPager(viewPager);
            LeadsFragment leadsFragment = new LeadsFragment();
           pagerAdapter.addFragment(leadsFragment,"Painting");
            viewPager.setAdapter(pagerAdapter);

        }catch (Exception e){
            AppLogger.logError(e);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes anything added but leaves the container usable, so a view recreated
        // from the back stack can add again.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logDebug("onResume: ");
    }
}
