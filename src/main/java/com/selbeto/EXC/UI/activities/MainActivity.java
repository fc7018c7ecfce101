/*
 * Builds one Main_Items per MENU entry, in array order, each with its resolved title text and the
 * same icon. The items are laid out three per row in a RecyclerView grid.
 */
package com.selbeto.EXC.UI.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.transfer.list.MainItemsAdapter;

import com.selbeto.EXC.Entities.Main_Items;
import com.selbeto.EXC.bin_yazid.R;

import java.util.ArrayList;

/**
 * Home menu: one card per service. MainItemsAdapter routes a click by the card's title.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The array order is the on-screen order. With 13 entries and 3 columns, the grid has four
     * full rows and a last row holding a single card.
     */
    private static final int[] MENU = {R.string.send_transfer, R.string.list_transfer, R.string.recieve_transfer,
            R.string.transfer_account, R.string.mobile_service, R.string.electricity_payment, R.string.water_payment,
            R.string.buying_and_selling_requests, R.string.account_statement, R.string.financial_movements,
            R.string.data_sync, R.string.settings, R.string.about};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ArrayList<Main_Items> items = new ArrayList<>();
        for (int name : MENU) {
            items.add(new Main_Items(getString(name), R.drawable.ic_menu_item));
        }
        RecyclerView list = findViewById(R.id.main_list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(new MainItemsAdapter(this, items));
    }
}
