/*
 * Builds a two-tab screen: a ViewPager backed by TopUpPagerAdapter, with a TabLayout labelled from
 * a titles list. BaseFragment drives the lifecycle, and this class supplies the layout id, the
 * view lookups and the pager setup. setupListeners uses the fields assigned in findViews, so
 * findViews must run first.
 */
package com.selbeto.EXC.UI.fragments;

import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.base.BaseFragment;

import com.selbeto.EXC.bin_yazid.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TopUpMainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TopUpMainFragment extends BaseFragment {



    private TabLayout tabLayout;
    private ViewPager viewPager;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_top_up_main;
    }

    @Override
    protected String getRequestBody() {
        return "";
    }

    @Override
    protected void onResponseSuccess(String response) {
    }

    /**
     * Takes no arguments, so the new instance needs no Bundle.
     */
    public static TopUpMainFragment newInstance() {
        return new TopUpMainFragment();
    }



    @Override
    protected void setupListeners(View rootView) {

        // Two titles, in tab order; they are handed to the adapter for its pages.
        ArrayList<String> titles = new ArrayList<>();
        titles.add("شحن الرصيد");
        titles.add("الباقات");

        // The child fragment manager makes the pages children of this fragment.
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older paging mode, in which pages get
        // setUserVisibleHint calls.
        TopUpPagerAdapter topUpPagerAdapter = new TopUpPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, titles);
        viewPager.setAdapter(topUpPagerAdapter);
        // Creates the tabs from the adapter's page titles and keeps tab selection and swiping in
        // step.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected void findViews(View rootView) {
        tabLayout = rootView.findViewById(R.id.tab);
        viewPager = rootView.findViewById(R.id.viewpager);
    }

    @Override
    protected String getServiceName() {
        return "topup";
    }
}
