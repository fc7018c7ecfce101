package com.selbeto.EXC.UI.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.ui.base.BaseFragment;

import com.selbeto.EXC.bin_yazid.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class TransferMainFragment extends BaseFragment {


    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_transfer_delivering_main;
    }

    @Override
    protected String getRequestJson() {
        return "";
    }

    @Override
    protected void handleResponse(String response) {
    }

    @Override
    protected String getTransactionType() {
        return "topup";
    }

    public static TransferMainFragment newInstance() {
        return new TransferMainFragment();
    }


    @Override
    protected void initControls(View rootView) {
        ArrayList<String> titles = new ArrayList<>();
        titles.add("طلب صرف");
        titles.add("صرف مباشر");

        TransferPagerAdapter pagerAdapter = new TransferPagerAdapter(getActivity().getSupportFragmentManager(), 0,titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void bindViews(View rootView) {
        tabLayout = rootView.findViewById(R.id.tab);
        viewPager = rootView.findViewById(R.id.viewpager);
    }
}
