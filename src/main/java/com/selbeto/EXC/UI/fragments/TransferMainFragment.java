/*
 * Builds a two-tab screen: a ViewPager backed by TransferPagerAdapter, with a TabLayout labelled
 * from a titles list. BaseFragment runs the lifecycle, and this class provides the layout, the
 * view lookups and the pager wiring. setupListeners dereferences tabLayout and viewPager, which
 * only findViews assigns, so findViews must run first.
 */
package com.selbeto.EXC.UI.fragments;

import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.base.BaseFragment;

import com.selbeto.EXC.bin_yazid.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class TransferMainFragment extends BaseFragment {


    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_transfer_delivering_main;
    }

    @Override
    protected String getRequestBody() {
        return "";
    }

    @Override
    protected void onResponseSuccess(String response) {
    }

    @Override
    protected String getServiceName() {
        return "topup";
    }

    /**
     * Creates the fragment without arguments.
     */
    public static TransferMainFragment newInstance() {
        return new TransferMainFragment();
    }


    @Override
    protected void setupListeners(View rootView) {
        // The tab labels, in page order, are passed to the adapter.
        ArrayList<String> titles = new ArrayList<>();
        titles.add("طلب صرف");
        titles.add("صرف مباشر");

        // Pages are children of this fragment through getChildFragmentManager, using the older
        // setUserVisibleHint paging behavior.
        TransferPagerAdapter pagerAdapter = new TransferPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, titles);
        viewPager.setAdapter(pagerAdapter);
        // Tabs are built from the adapter's titles and stay synced with the pager.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void findViews(View rootView) {
        tabLayout = rootView.findViewById(R.id.tab);
        viewPager = rootView.findViewById(R.id.viewpager);
    }
}
