/*
 * Pager adapter for the top-up tabs: one tab per title, and each page is a new TopUpFragment
 * whatever its position.
 */
package com.selbeto.EXC.UI.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The top-up tabs. Both show TopUpFragment: the packages are the fixed-amount services of its class
 * spinner.
 */
public class TopUpPagerAdapter extends FragmentPagerAdapter {

    /**
     * Gives both the tab count and the tab titles; the list is kept as passed, not copied.
     */
    private final ArrayList<String> titles;

    public TopUpPagerAdapter(FragmentManager fm, int behavior, ArrayList<String> titles) {
        super(fm, behavior);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return TopUpFragment.newInstance();
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
