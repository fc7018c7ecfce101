package com.selbeto.EXC.bin_yazid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selbeto.EXC.UI.activities.LoginActivity;
import com.selbeto.EXC.UI.activities.MainActivity;
import com.selbeto.EXC.UI.activities.MainFrag;
import com.selbeto.EXC.UI.fragments.ActivationCodeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.BranchRepository;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {

    /**
     * Returns an empty string when no dialog has been shown, so contains() stays false while
     * waiting.
     */
    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void phoneCheckAsksForTheCodeOnlyForARegisteredPhone() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        EditText phone = activity.findViewById(R.id.ed_phone);
        click(activity.findViewById(R.id.container), R.id.btn_check_phone);
        assertEquals("قم بإدخال رقم الهاتف أولا", String.valueOf(phone.getError()));

        phone.setText("700999999");
        click(activity.findViewById(R.id.container), R.id.btn_check_phone);
        waitUntil(() -> latestDialogMessage().contains("غير مسجل"));

        phone.setText("777000111");
        click(activity.findViewById(R.id.container), R.id.btn_check_phone);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ActivationCodeFragment);
        assertEquals("777000111", store().getString("PhoneNumber"));
    }

    @Test
    public void aPhoneCheckAnsweredAfterARotationIsDroppedAndTheNewScreenChecksAgain() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        type(controller.get(), R.id.ed_phone, "777000111");
        controller.get().findViewById(R.id.btn_check_phone).performClick();
        // Recreated before the first reply is handled, so that reply reaches a screen that is
        // gone. The new screen's own check must still succeed.
        LoginActivity activity = controller.recreate().get();
        click(activity.findViewById(R.id.container), R.id.btn_check_phone);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ActivationCodeFragment);
    }

    @Test
    public void activationCodeIsRefusedByTheLicenceCheck() {
        // With a licence already requested, the launcher opens directly on the code screen.
        store().putBoolean("IsLicenseRequested", true);
        store().putString("PhoneNumber", "777000111");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        type(activity, R.id.ed_code, "123456");
        click(activity.findViewById(R.id.container), R.id.btn_check_code);
        waitUntil(() -> latestDialogMessage().contains("رمز التفعيل المدخل خاطئ"));
        // A refused code must leave the device unvalidated.
        assertFalse(store().getBoolean("IsValidated", false));
    }

    @Test
    public void dataLoadFillsTheLocalLists() {
        loadLists();
        BranchRepository repository = new BranchRepository(RuntimeEnvironment.getApplication());
        repository.open();
        assertTrue(repository.getCurrencyNames().contains("ريال يمني"));
        assertTrue(repository.getRegions().contains("الكل"));
        assertFalse(repository.getTargets().isEmpty());
        assertFalse(repository.getPurposes().isEmpty());
        assertFalse(repository.getServiceTypes().isEmpty());
    }

    @Test
    public void skippingTheDataLoadShowsTheLoginFormAndTheListsStillArrive() {
        ActivityController<LoginActivity> controller = openLoadScreen();
        LoginActivity activity = controller.get();
        idle();
        click(activity.findViewById(R.id.container), R.id.txtSkip);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
        // the user leaves the app while the lists load: the chain's end does not call the host again
        controller.pause().stop();
        BranchRepository repository = new BranchRepository(RuntimeEnvironment.getApplication());
        repository.open();
        // transfer types (list 11) are the last of the chain
        waitUntil(() -> DatabaseUtils.queryNumEntries(repository.getReadableDatabase(), "types") > 0);
        assertFalse(repository.getTargets().isEmpty());
        // The end of the chain must not replace the form.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void loggingInRightAfterSkippingLeavesNoLoadReplyForTheDestroyedLoginScreen() {
        ActivityController<LoginActivity> controller = openLoadScreen();
        LoginActivity activity = controller.get();
        idle();
        click(activity.findViewById(R.id.container), R.id.txtSkip);
        type(activity, R.id.ed_username, "agent1");
        type(activity, R.id.ed_password, "1234");
        click(activity.findViewById(R.id.container), R.id.btn_login);
        waitUntil(activity::isFinishing);
        controller.pause().stop().destroy();
        // Three seconds of real time let any pending reply arrive.
        long end = System.currentTimeMillis() + 3000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void loginOpensTheHomeMenuWhoseItemsOpenTheirScreen() {
        LoginActivity activity = loadLists();
        type(activity, R.id.ed_username, "agent1");
        type(activity, R.id.ed_password, "wrong");
        click(activity.findViewById(R.id.container), R.id.btn_login);
        // A wrong password shows a message and starts no screen.
        waitUntil(() -> latestDialogMessage().length() > 0);
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);

        Intent home = login("agent1", "1234");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // A successful login stores the agent's account number.
        assertEquals("1001", store().getString("AccountNumber"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        RecyclerView menu = main.findViewById(R.id.main_list);
        // measure(0, 0) is unspecified on both axes; the tall layout then creates the first menu
        // rows.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 3000);
        // Position 0 is the send-transfer item.
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent screen = shadowOf(main).getNextStartedActivity();
        assertEquals(MainFrag.class.getName(), screen.getComponent().getClassName());
        assertEquals(main.getString(R.string.send_transfer), screen.getStringExtra("t"));
    }
}
