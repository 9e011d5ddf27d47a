/*
 * Shows payment history on the shared common_fragment layout, with the wallet, notification and
 * tab views hidden. A ViewPager holds one CommonListFragment page titled with the credited string.
 * No try blocks wrap the lookups, so a view missing from the layout throws out of onCreateView.
 */
package app.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapters.ViewPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.selrezo.partner.R;

public class PaymentHistoryFragment extends BaseFragment {

    public TextView headingText;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public FrameLayout walletLayout, notificationLayout;
    public CommonListFragment paymentList;
    public ViewPagerAdapter pagerAdapter;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.common_fragment, container, false);

        headingText = rootView.findViewById(R.id.tv_toolbar_heading);
        tabLayout = rootView.findViewById(R.id.tablayout_common);
        viewPager = rootView.findViewById(R.id.viewpager);
        walletLayout = rootView.findViewById(R.id.fl_wallet);
        notificationLayout = rootView.findViewById(R.id.fl_notification);

        walletLayout.setVisibility(View.GONE);
        notificationLayout.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);

        paymentList = new CommonListFragment();
        // Pages are added through the child fragment manager, so this fragment owns them and they
        // go away with it.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

        // The tabs are hidden, and linking them before setAdapter is harmless because TabLayout
        // follows adapter changes on the pager.
        tabLayout.setupWithViewPager(viewPager);

        pagerAdapter.addFragment(paymentList,getString(R.string.credited));
        viewPager.setAdapter(pagerAdapter);

        headingText.setText(getString(R.string.payment_history));
        return rootView;
    }
}
