/*
 * Hosts the registration steps in one container. The first step starts with an empty map, and each
 * step passes the next fragment back here to be shown. Both callbacks replace the container and
 * add to the back stack, so Back returns to the previous step.
 */
package com.selbeto.EXC.UI.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selbeto.EXC.UI.fragments.CardRegistrationFragment;
import com.selbeto.EXC.UI.fragments.RegisterFirstFragment;
import com.selbeto.EXC.UI.fragments.RegisterThirdFragment;
import com.selbeto.EXC.bin_yazid.R;

import java.util.HashMap;

/**
 * Account registration in three steps (personal data, identity card, user name and password); the
 * steps fill one shared map and the last one sends it.
 */
public class RegisterActivity extends AppCompatActivity implements RegisterFirstFragment.FragmentListener,
        CardRegistrationFragment.OnNextListener, RegisterThirdFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_frag);
        setTitle(R.string.register_link);
        // Only on first creation; after recreation the fragment manager restores the current step.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new RegisterFirstFragment(new HashMap<String, String>()), "1").commit();
        }
    }

    /**
     * Delegates to onNext so both listener interfaces navigate the same way.
     */
    @Override
    public void navigateTo(Fragment fragment, int indexOfFragment) {
        onNext(fragment, indexOfFragment);
    }

    @Override
    public void onNext(Fragment fragment, int index) {
        // The step index becomes the fragment tag, e.g. index 2 gives the tag "2".
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, String.valueOf(index)).addToBackStack(null).commit();
    }
}
