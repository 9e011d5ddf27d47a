package app.listeners;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selrezo.partner.activities.MainActivity;

/**
 * Holds the activity so other listeners can reach its bottom navigation and selected tab.
 */
public class BottomNavListener implements BottomNavigationView.b {
    public final MainActivity activity;

    public BottomNavListener(MainActivity mainActivity) {
        activity=mainActivity;
    }

}
