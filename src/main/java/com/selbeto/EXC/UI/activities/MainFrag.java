package com.selbeto.EXC.UI.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selbeto.EXC.UI.fragments.ElectricityPaymentFragment;
import com.selbeto.EXC.UI.fragments.TopUpMainFragment;
import com.selbeto.EXC.UI.fragments.TopupListFragment;
import com.selbeto.EXC.UI.fragments.WaterBillPaymentFragment;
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
        if ("الرصيد والباقات".equals(title)) {
            return TopUpMainFragment.newInstance();
        } else if ("السجل".equals(title)) {
            return TopupListFragment.newInstance();
        } else if ("تسديد الكهرباء".equals(title)) {
            return ElectricityPaymentFragment.newInstance();
        } else if (getString(R.string.water_payment).equals(title)) {
            return WaterBillPaymentFragment.newInstance();
        }
        return null;
    }
}
