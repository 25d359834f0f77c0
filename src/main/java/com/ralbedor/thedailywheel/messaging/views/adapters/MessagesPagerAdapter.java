/*
 * Holds the pages of a ViewPager as parallel lists of fragments and titles, filled through addFrag
 * before the adapter is used.
 */
package com.ralbedor.thedailywheel.messaging.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a chat screen: each fragment with its title, in the order added.
 */
public class MessagesPagerAdapter extends FragmentPagerAdapter {
    /**
     * The two lists grow together in addFrag, so one position always indexes a fragment and its
     * title.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public MessagesPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFrag(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance; a position outside the added pages throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
