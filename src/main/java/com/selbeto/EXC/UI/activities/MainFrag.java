package com.selbeto.EXC.UI.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selbeto.EXC.UI.fragments.AccountFilterFragment;
import com.selbeto.EXC.UI.fragments.BalanceSheetFragment;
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
        if ("طلبات استلام الحوالات".equals(title)) {
            return BalanceSheetFragment.newInstance();
        } else if (getString(R.string.account_statement).equals(title)) {
            return new AccountFilterFragment();
        }
        return null;
    }
}
