package com.selbeto.EXC.UI.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selbeto.EXC.UI.fragments.TopupTransferFragment;
import com.selbeto.EXC.UI.fragments.TransferListFragment;
import com.selbeto.EXC.UI.fragments.TransfersListFragment3;
import com.selbeto.EXC.bin_yazid.R;

/**
 * Hosts the screen named by the extra "t" (the menu title), shown as the activity title. List
 * screens put their result count in the subtitle.
 */
public class MainFrag extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_frag);
        String title = getIntent().getStringExtra("t");
        setTitle(title);
        Fragment fragment = createFragment(title);
        if (savedInstanceState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    public void setSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    private Fragment createFragment(String title) {
        if ("تحويل لحساب".equals(title)) {
            return TopupTransferFragment.newInstance();
        } else if ("قائمة السندات".equals(title)) {
            return TransferListFragment.newInstance();
        } else if (getString(R.string.financial_movements).equals(title)) {
            return TransfersListFragment3.newInstance();
        }
        return null;
    }
}
