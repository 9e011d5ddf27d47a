package app.adapters;

import androidx.fragment.app.Fragment;

import e.k.c.g0;
import e.k.c.z;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends g0 {

    final private List<Fragment> fragments = new ArrayList<>();
    final private List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(z fm) {
        super(fm, 1);
    }

    /**
     * This is the count of fragments added through addFragment.
     */
    @Override
    public int c() {
        return fragments.size();
    }

    /**
     * Titles are appended alongside fragments, so index i in both refers to the same page.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }
}
