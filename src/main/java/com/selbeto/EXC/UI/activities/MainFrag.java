/*
 * Reads the title from the "t" extra, sets it as the activity title and maps it to a fragment by
 * exact string equality. Some titles are compared with string resources resolved at runtime,
 * others with literal Arabic text. The chosen fragment is placed in the container only on first
 * creation, and on recreation the FragmentManager restores the previous one. Permission results
 * are forwarded to every attached fragment, and setSubtitle lets a hosted fragment write to the
 * action bar.
 */
package com.selbeto.EXC.UI.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selbeto.EXC.UI.fragments.AboutFragment;
import com.selbeto.EXC.UI.fragments.AccountFilterFragment;
import com.selbeto.EXC.UI.fragments.BalanceSheetFragment;
import com.selbeto.EXC.UI.fragments.BuyCurrencyFragment;
import com.selbeto.EXC.UI.fragments.ElectricityPaymentFragment;
import com.selbeto.EXC.UI.fragments.PreferencesFragment;
import com.selbeto.EXC.UI.fragments.SellCurrencyFragment;
import com.selbeto.EXC.UI.fragments.SendTransferFragment;
import com.selbeto.EXC.UI.fragments.SyncFragment;
import com.selbeto.EXC.UI.fragments.TopUpMainFragment;
import com.selbeto.EXC.UI.fragments.TopupListFragment;
import com.selbeto.EXC.UI.fragments.TopupTransferFragment;
import com.selbeto.EXC.UI.fragments.TransferListFragment;
import com.selbeto.EXC.UI.fragments.TransferMainFragment;
import com.selbeto.EXC.UI.fragments.TransfersListFragment2;
import com.selbeto.EXC.UI.fragments.TransfersListFragment3;
import com.selbeto.EXC.UI.fragments.TransfersListFragment;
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
        // A missing extra gives a null title. Every branch in createFragment calls
        // constant.equals(title), so null matches nothing and the container stays empty.
        String title = getIntent().getStringExtra("t");
        setTitle(title);
        Fragment fragment = createFragment(title);
        // Both checks are needed: restored state already holds its fragment, and an unknown title
        // leaves the screen empty instead of adding a null fragment.
        if (savedInstanceState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    public void setSubtitle(String subtitle) {
        // This needs an action bar, because getSupportActionBar() returns null when the activity
        // has none.
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * The report screens ask for permissions through this activity; the answer is handed on to
     * the fragments shown on it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every attached fragment receives the same result, so each must check requestCode to
        // ignore requests it did not make.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Checks run top to bottom and the first equal title wins, so two entries that resolve to the
     * same text reach only the earlier branch. Literal titles must match the caller's text
     * character for character. For example, a title equal to getString(R.string.data_sync) fails
     * the first three checks and returns SyncFragment.newInstance().
     */
    private Fragment createFragment(String title) {
        if (getString(R.string.buying_request).equals(title)) {
            return new BuyCurrencyFragment();
        } else if (getString(R.string.selling_request).equals(title)) {
            return new SellCurrencyFragment();
        } else if (getString(R.string.settings).equals(title)) {
            return new PreferencesFragment();
        } else if (getString(R.string.data_sync).equals(title)) {
            return SyncFragment.newInstance();
        } else if (getString(R.string.about).equals(title)) {
            return new AboutFragment();
        } else if ("صرف الحوالات".equals(title)) {
            return TransferMainFragment.newInstance();
        } else if ("سجل الحوالات المصروفة".equals(title)) {
            return TransfersListFragment.newInstance();
        } else if ("طلبات استلام الحوالات".equals(title)) {
            return BalanceSheetFragment.newInstance();
        } else if (getString(R.string.account_statement).equals(title)) {
            return new AccountFilterFragment();
        } else if (getString(R.string.send_transfer).equals(title)) {
            return SendTransferFragment.newInstance();
        } else if ("الحوالات المرسلة".equals(title)) {
            return TransfersListFragment2.newInstance();
        } else if ("تحويل لحساب".equals(title)) {
            return TopupTransferFragment.newInstance();
        } else if ("قائمة السندات".equals(title)) {
            return TransferListFragment.newInstance();
        } else if (getString(R.string.financial_movements).equals(title)) {
            return TransfersListFragment3.newInstance();
        } else if ("الرصيد والباقات".equals(title)) {
            return TopUpMainFragment.newInstance();
        } else if ("السجل".equals(title)) {
            return TopupListFragment.newInstance();
        } else if ("تسديد الكهرباء".equals(title)) {
            return ElectricityPaymentFragment.newInstance();
        } else if (getString(R.string.water_payment).equals(title)) {
            return WaterBillPaymentFragment.newInstance();
        }
        // A null result means no screen, so onCreate adds nothing and only the title shows.
        return null;
    }
}
