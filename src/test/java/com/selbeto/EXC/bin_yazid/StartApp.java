/*
 * Renders the launcher's screens under Robolectric so they can be seen outside a device. start
 * sets the validation flag, opens LoginActivity and shows it. It then submits the login form only
 * when a user name is given, and either shows the started MainActivity or prints the error alert.
 * show prints the visible texts of the decor view and draws the same view into a PNG, which native
 * graphics mode fills with real pixels.
 */
package com.selbeto.EXC.bin_yazid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbeto.EXC.UI.activities.LoginActivity;
import com.selbeto.EXC.UI.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: starts the server stand-in and the launcher under Robolectric, prints
 * what each screen shows and saves it as a PNG under target/start/. With -Dstart.validated=true the
 * device counts as activated (the login form); with -Dstart.user and -Dstart.password it also logs in
 * and shows the home menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws IOException {
        // Boolean.getBoolean yields false when the property is absent, so the not-yet-activated
        // flow is the default.
        store().putBoolean("IsValidated", Boolean.getBoolean("start.validated"));
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        show(activity, "login");
        String user = System.getProperty("start.user");
        if (user != null) {
            type(activity, R.id.ed_username, user);
            type(activity, R.id.ed_password, System.getProperty("start.password", ""));
            activity.findViewById(R.id.btn_login).performClick();
            // A login ends either by starting an activity or by an alert; waitUntil fails the run
            // after 10 seconds if neither appears.
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                System.out.println("=== " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            } else {
                show(Robolectric.buildActivity(MainActivity.class, next).setup().get(), "home");
            }
        }
    }

    private static void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")\n" + texts(root));
        // The bitmap takes the decor view's laid-out size, which setup() has given it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + file.getAbsolutePath());
    }

    private static String texts(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text is printed in brackets; an empty field falls back to its hint, and a view with
            // neither prints nothing.
            return text.length() > 0 ? "[" + text + "]\n" : hint != null ? "[" + hint + "]\n" : "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
