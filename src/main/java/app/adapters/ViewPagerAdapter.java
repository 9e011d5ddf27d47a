/*
 * Pages fragments by index from two parallel lists, adding one fragment and one title per
 * addFragment call, so getItem and getPageTitle at any position describe the same page.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    final private List<Fragment> fragments = new ArrayList<>();
    final private List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        // Only the visible page's fragment reaches RESUMED; the other pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }
}
