package app.listeners;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selrezo.partner.R;
import com.selrezo.partner.activities.MainActivity;

import app.partner.fragments.HomeFragment;
import app.partner.fragments.HybridWebFragment;
import app.partner.fragments.LeadsFragment2;
import app.partner.fragments.PaymentHistoryFragment;

/**
 * Holds the activity so other listeners can reach its bottom navigation and selected tab.
 */
public class BottomNavListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public BottomNavListener(MainActivity mainActivity) {
        activity=mainActivity;
    }

    /**
     * Each item replaces the container. Only New Leads and My Jobs become selectedTabId; the
     * check mark of the other two goes back to it (MenuItemCheckRunnable).
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        activity.bottomNavigation.post(new MenuItemCheckRunnable(this, item));
        if (item.getItemId() == R.id.action_item1) {
            activity.selectedTabId = R.id.action_item1;
            activity.showFragment(R.id.container, new LeadsFragment2(), false);
        } else if (item.getItemId() == R.id.action_item2) {
            activity.selectedTabId = R.id.action_item2;
            activity.showFragment(R.id.container, new HomeFragment(), false);
        } else if (item.getItemId() == R.id.action_item3) {
            activity.showFragment(R.id.container, new PaymentHistoryFragment(), false);
        } else if (item.getItemId() == R.id.action_item4) {
            HybridWebFragment webFragment = new HybridWebFragment();
            Bundle args = new Bundle();
            // No code names the dashboard's query: the page is loaded with none.
            args.putString("EndPoint", "");
            webFragment.setArguments(args);
            activity.showFragment(R.id.container, webFragment, false);
        }
        return true;
    }
}
