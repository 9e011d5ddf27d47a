/*
 * Shows wallet history as three tabs (all, recharges, penalties), each a separate
 * CommonListFragment page in a ViewPager that the TabLayout mirrors. The tab titles come from
 * string resources, in the order the pages are added. The back icon is the only click this
 * activity handles.
 */
package com.selrezo.partner.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selrezo.partner.R;

import app.adapters.ViewPagerAdapter;
import app.listeners.BaseActivity;
import app.partner.fragments.CommonListFragment;

public class WalletBalanceActivity extends BaseActivity implements View.OnClickListener
{

    public ImageView backImageView;
    public TabLayout tabLayout;
    public ViewPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public CommonListFragment walletFragment;

    @Override
    public String getScreenName()
    {
        return getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_balance);

        backImageView = findViewById(R.id.iv_walletbalance_back);
        tabLayout = findViewById(R.id.tablayout_common);
        viewPager = findViewById(R.id.vp_walletbalance);

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Linked before the adapter is set; TabLayout listens for the pager's adapter changes, so
        // the tabs fill in when setAdapter runs below.
        tabLayout.setupWithViewPager(viewPager);
        walletFragment = new CommonListFragment();
        pagerAdapter.addFragment(new CommonListFragment(), getString(R.string.all));
        pagerAdapter.addFragment(new CommonListFragment(), getString(R.string.recharges));
        pagerAdapter.addFragment(new CommonListFragment(), getString(R.string.penalties));
        // Converts 4 dp to pixels; for example, a density of 2.0 gives an elevation of 8 px.
        tabLayout.setElevation(getResources().getDisplayMetrics().density * 4.0F);
        viewPager.setAdapter(pagerAdapter);

        backImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Compared by reference because the activity is the click listener, and the back icon is
        // the only view it is registered on.
        if (v == backImageView)
        {
            onBackPressed();
        }
    }
}
