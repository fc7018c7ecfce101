package com.selbeto.EXC.bin_yazid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.selbeto.EXC.UI.activities.LoginActivity;
import com.selbeto.EXC.UI.activities.MainActivity;
import com.selbeto.EXC.UI.activities.MainFrag;
import com.selbeto.EXC.UI.fragments.DataLoadFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import data.local.prefs.PreferenceStore;
import exchange.ExchangeServer;

/**
 * Starts the server stand-in on a free loopback port and points the app at it. Tests begin behind
 * the licence check: they mark the device as validated themselves.
 */
public abstract class ServerTestBase {
    /**
     * A new server is started for each test and stopped after it.
     */
    protected ExchangeServer server;

    @Before
    public void startServer() {
        // a spinner reports a selection once, on layout, as on a device (not also at once)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Port 0 picks a free port, and baseUrl reflects the port actually bound.
        server = ExchangeServer.start(0);
        // The app reads the server URL from preferences, so it must be stored before any activity
        // is built.
        store().putString("ServerUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared after every test so the property does not leak into other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    protected static PreferenceStore store() {
        return PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (Volley replies arrive there), at most 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Polls for at most 10 seconds of wall-clock time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs the looper first, so callbacks already queued count towards the condition.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // The sleep gives network threads time to post their replies to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idles after the click, so handlers posted by the click have run before the caller checks
        // anything.
        idle();
    }

    /** Validated device: the launcher hosts the data load as the activation code screen would. */
    protected static ActivityController<LoginActivity> openLoadScreen() {
        // Both values are set before the activity is built, so the launcher skips the phone and
        // code screens.
        store().putBoolean("IsValidated", true);
        store().putString("PhoneNumber", "777000111");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.get().showFragment(new DataLoadFragment(), 3);
        return controller;
    }

    /** Opens the load screen and waits until the chain ends on the login form. */
    protected LoginActivity loadLists() {
        LoginActivity activity = openLoadScreen().get();
        // The load chain ends by showing the login form, so its visibility marks completion.
        waitUntil(() -> activity.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Loads the lists and logs in through the login form; returns the started home screen intent. */
    protected Intent login(String userName, String password) {
        LoginActivity activity = loadLists();
        type(activity, R.id.ed_username, userName);
        type(activity, R.id.ed_password, password);
        activity.findViewById(R.id.btn_login).performClick();
        // Either a started activity or a finishing login screen marks the end of login.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in as the seed agent and opens the screen named by the menu title, as MainItemsAdapter does. */
    protected ActivityController<MainFrag> openScreen(String title) {
        Intent home = login("agent1", "1234");
        assertTrue(home.getComponent().getClassName().equals(MainActivity.class.getName()));
        // The "t" extra carries the menu title, which selects the screen MainFrag shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFrag.class).putExtra("t", title);
        ActivityController<MainFrag> controller = Robolectric.buildActivity(MainFrag.class, intent).setup();
        idle();
        return controller;
    }

    /** Lets a frame pass, so spinners report their selection as on a device. */
    protected static void frame() {
        // Advances the looper clock by 100 ms and runs everything due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Applies the amount filter, or clears the filter (null); the server answers after the next frame, as on a device. */
    protected void filter(MainFrag activity, String amount) {
        activity.findViewById(R.id.ivFilter).performClick();
        idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("filterDialogFragment")).getView();
        if (amount != null) type(dialog, R.id.etValue, amount);
        // Holding the server's lock keeps its reply back until the frame after the click has
        // passed.
        synchronized (server) {
            click(dialog, amount == null ? R.id.filter_btn_cancel : R.id.filter_btn_apply);
            frame();
        }
    }

    protected static Fragment screen(MainFrag activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
