/*
 * Shows a multiple-choice list of labelled SyncData rows: onCreateView inflates the layout, builds
 * the rows mostly from string resources and hands them to a SyncDataAdapter on a ListView where
 * several rows can be checked at once.
 */
package com.selbeto.EXC.UI.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.transfer.list.SyncDataAdapter;

import com.selbeto.EXC.Entities.SyncData;
import com.selbeto.EXC.bin_yazid.R;

import java.util.ArrayList;
import java.util.List;

public class SyncFragment extends Fragment {


    public SyncFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SyncFragment.
     */
    public static SyncFragment newInstance() {
        // The factory takes no arguments, so nothing is placed in a Bundle and it behaves the same
        // as the public constructor.
        SyncFragment fragment = new SyncFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sync, container, false);

        ListView listView = v.findViewById(R.id.syncListView);
        ArrayList<SyncData> list = new ArrayList<>();
        // Each row pairs a label with an empty second value and an integer code passed unchanged
        // to SyncData; the codes are not in list order (0, 2, 1, 5, 7 to 12).
        list.add(new SyncData(getResources().getString(R.string.riegonlbl),"", 0));
        list.add(new SyncData(getResources().getString(R.string.targetlbl),"",2));
        list.add(new SyncData(getResources().getString(R.string.currency),"",1));
        list.add(new SyncData(getResources().getString(R.string.Purpose),"",5));
        list.add(new SyncData(getResources().getString(R.string.topup_class),"",7));
        // The same offers label is reused four times with the suffixes " 1" to " 4", giving four
        // distinct rows with codes 8 to 11.
        list.add(new SyncData(getResources().getString(R.string.topup_offers)+" 1","",8));
        list.add(new SyncData(getResources().getString(R.string.topup_offers)+" 2","",9));
        list.add(new SyncData(getResources().getString(R.string.topup_offers)+" 3","",10));
        list.add(new SyncData(getResources().getString(R.string.topup_offers)+" 4","",11));
        // This last label is a literal rather than a string resource, so it does not follow the
        // app's locale.
        list.add(new SyncData("بيانات طلبات الحساب","",12));

        SyncDataAdapter adapter = new SyncDataAdapter(list, getActivity());
        listView.setAdapter(adapter);
        // Multiple choice makes the ListView keep a checked state for each row; nothing in this
        // fragment reads it.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        return v;
    }


}
