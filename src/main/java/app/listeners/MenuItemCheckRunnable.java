/*
 * Posted to the bottom navigation view from the selection handler, so it runs after that handler
 * returns and the tapped item has been marked checked. For the third and fourth items it unchecks
 * that item and checks the one in selectedTabId instead. Other items are left alone.
 */
package app.listeners;

import android.view.MenuItem;

import com.selrezo.partner.R;

public class MenuItemCheckRunnable implements Runnable {
    public final BottomNavListener navListener;
    public final MenuItem menuItem;

    public MenuItemCheckRunnable(BottomNavListener bottomNavListener, MenuItem item) {
        this.navListener = bottomNavListener;
        this.menuItem = item;
    }

    @Override
    public void run() {
        // Example: with selectedTabId at action_item1, tapping action_item3 opens its fragment
        // while action_item1 remains shown as checked.
        if (menuItem.getItemId() == R.id.action_item3) {
            MenuItem item = this.navListener.activity.bottomNavigation.getMenu().findItem(R.id.action_item3);
            if (item != null) {
                item.setChecked(false);
            }
            MenuItem tabItem = this.navListener.activity.bottomNavigation.getMenu().findItem(this.navListener.activity.selectedTabId);
            if (tabItem != null) {
                tabItem.setChecked(true);
            }
        }
        if (menuItem.getItemId() == R.id.action_item4) {
            MenuItem item =this.navListener.activity.bottomNavigation.getMenu().findItem(R.id.action_item4);
            if (item != null) {
                item.setChecked(false);
            }
            MenuItem tabItem = this.navListener.activity.bottomNavigation.getMenu().findItem(this.navListener.activity.selectedTabId);
            if (tabItem != null) {
                tabItem.setChecked(true);
            }
        }
    }
}
