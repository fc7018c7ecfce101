/*
 * Builds the about screen in code, with no layout file: seven titled icon cards in a three-column
 * grid, handed to AboutAdapter.
 */
package com.selbeto.EXC.UI.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.transfer.list.AboutAdapter;

import com.selbeto.EXC.Entities.Main_Items;
import com.selbeto.EXC.bin_yazid.R;

import java.util.ArrayList;

/**
 * The about screen: the company's contact cards (AboutAdapter picks the action by the card's image).
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order here is the display order; with three columns the seven cards fall in rows of
        // three, three and one.
        ArrayList<Main_Items> items = new ArrayList<>();
        items.add(new Main_Items(getString(R.string.branches), R.drawable.ic_place));
        items.add(new Main_Items("واتساب", R.drawable.whatsapp));
        items.add(new Main_Items("البريد الإلكتروني", R.drawable.ic_email));
        items.add(new Main_Items("فيسبوك", R.drawable.facebook));
        items.add(new Main_Items("تيليجرام", R.drawable.telegram));
        items.add(new Main_Items("الموقع الإلكتروني", R.drawable.webiste));
        items.add(new Main_Items("يوتيوب", R.drawable.youtube));
        // The RecyclerView itself is returned as the fragment's view, so the container argument is
        // not used.
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        list.setAdapter(new AboutAdapter(getActivity(), items));
        return list;
    }
}
