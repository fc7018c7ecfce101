/*
 * Pager adapter for the payout tabs. The number of tabs comes from the titles list. Position 0
 * gives a new TransferRequestFragment and any other position a new QueryTransferFragment.
 */
package com.selbeto.EXC.UI.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The two tabs of the payout screen: the payout request and the direct payout.
 */
public class TransferPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<String> titles;

    public TransferPagerAdapter(FragmentManager fm, int behavior, ArrayList<String> titles) {
        super(fm, behavior);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // With more than two titles, every tab after the first shows the direct payout page.
        return position == 0 ? TransferRequestFragment.newInstance() : QueryTransferFragment.newInstance();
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
