/*
 * Stateless static helpers used across the screens. They build and show dialogs, fill and select
 * spinners, clear fields, trim and filter reply text, check the user's password, open WhatsApp
 * help or the login screen, and log long replies. Nothing is kept between calls. The password
 * check reads the preference store. The info, error, success and warning dialogs all go through
 * showMessageDialog, each with a fixed Arabic title.
 */
package com.selbeto.EXC.Utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selbeto.EXC.App.legacy.Aes256;
import com.selbeto.EXC.Entities.TwoValues;
import com.selbeto.EXC.UI.activities.LoginActivity;
import com.selbeto.EXC.bin_yazid.R;

import java.util.ArrayList;
import java.util.List;

import app.transfer.list.TwoValuesAdapter;
import data.local.prefs.PreferenceStore;

/**
 * Static helpers shared by the screens: dialogs, spinners, text fields and reply text.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * A loading dialog showing only a progress spinner; it cannot be cancelled by the user.
     */
    public static Dialog createCustomDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The ProgressBar is the whole content, and the transparent window background set below
        // removes the dialog frame around it.
        dialog.setContentView(new ProgressBar(context));
        // Back and outside taps don't close it, so the caller must dismiss it when the work ends.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * A dialog with a title and two stacked buttons; the caller creates and shows it.
     */
    public static AlertDialog.Builder createTwoButtonDialog(Context context, String title, String firstLabel,
                                                           String secondLabel, View.OnClickListener first,
                                                           View.OnClickListener second) {
        // 16dp in pixels, e.g. 32 at density 2.0; used for the outer padding and the gap under the
        // title.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 0, 0, pad);
        layout.addView(titleView);

        Button firstButton = new Button(context);
        firstButton.setText(firstLabel);
        // The caller's listeners are set as they are, so closing the dialog after a tap is up to
        // them.
        firstButton.setOnClickListener(first);
        layout.addView(firstButton);

        Button secondButton = new Button(context);
        secondButton.setText(secondLabel);
        secondButton.setOnClickListener(second);
        layout.addView(secondButton);

        // Returned as a builder so the caller can add more and then create or show it; no dialog
        // exists yet.
        return new AlertDialog.Builder(context).setView(layout);
    }

    public static String getLocalizedString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * True when the field holds nothing but spaces.
     */
    public static boolean isEmpty(EditText editText) {
        // Trimming first makes a field of only spaces count as empty, e.g. "  " gives true.
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }

    public static void fillSpinner(Context context, Spinner spinner, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Rows show the name and the ID (R.id.txtID), which the top-up screen reads back.
     */
    public static void setTwoValuesSpinner(Context context, Spinner spinner, ArrayList<TwoValues> items) {
        spinner.setAdapter(new TwoValuesAdapter(context, items));
    }

    /**
     * Selects the first item whose text equals value; nothing changes when none does.
     */
    public static void selectSpinnerItem(Context context, Spinner spinner, String value) {
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Items are compared by their String.valueOf text, so a null value never matches.
            if (String.valueOf(adapter.getItem(i)).equals(value)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    public static void resetSpinners(Spinner... spinners) {
        for (Spinner spinner : spinners) {
            // Spinners with no adapter or no items are skipped, since there is nothing to select.
            if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                spinner.setSelection(0);
            }
        }
    }

    public static void clearTexts(EditText... fields) {
        for (EditText field : fields) {
            field.setText("");
        }
    }

    /**
     * Drops the first and last characters, e.g. the quotes around a JSON string reply.
     */
    public static String stripOuterChars(String text) {
        // Null or fewer than two characters gives an empty string; e.g. ok in quotes becomes ok.
        if (text == null || text.length() < 2) {
            return "";
        }
        return text.substring(1, text.length() - 1);
    }

    /**
     * All the digits of the text, e.g. "ref 123456" gives "123456".
     */
    public static String extractDigits(String text) {
        // Every non-digit character is removed, so digits from different places run together, e.g.
        // "a1b2" gives "12".
        return text.replaceAll("[^0-9]", "");
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The positive button has no listener; it only closes the dialog.
     */
    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("موافق", null)
                .show();
    }

    public static void showInfoDialog(Context context, String message) {
        showMessageDialog(context, "تنبيه", message);
    }

    public static void showErrorDialog(Context context, String message) {
        showMessageDialog(context, "خطأ", message);
    }

    public static void showSuccessDialog(Context context, String message) {
        showMessageDialog(context, "نجاح", message);
    }

    public static void showWarning(Context context, String message) {
        showMessageDialog(context, "تحذير", message);
    }

    /**
     * Asks for the user's password and compares it, encrypted, with the one stored at login.
     */
    public static void showPasswordConfirmDialog(final Context context, final PasswordConfirmListener listener) {
        final EditText passwordEdit = new EditText(context);
        // Masks the typed characters as a password.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setHint("كلمة المرور");
        new AlertDialog.Builder(context)
                .setTitle("تأكيد كلمة المرور")
                .setView(passwordEdit)
                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A wrong password both shows an error dialog and calls onFailure;
                        // cancelling calls neither.
                        if (isPasswordCorrect(context, passwordEdit.getText().toString())) {
                            listener.onConfirm();
                        } else {
                            showErrorDialog(context, "كلمة المرور غير صحيحة");
                            listener.onFailure();
                        }
                    }
                })
                .setNegativeButton("إلغاء", null)
                .show();
    }

    private static boolean isPasswordCorrect(Context context, String password) {
        String stored = PreferenceStore.getInstance(context).getString("Password");
        try {
            // An empty stored password never matches; otherwise the typed text is encrypted with
            // Aes256 and compared to the stored text.
            return !TextUtils.isEmpty(stored) && stored.equals(Aes256.encrypt(password));
        } catch (Exception e) {
            // Any failure during encryption counts as a wrong password.
            return false;
        }
    }

    public static void openWhatsAppHelp(Context context) {
        // Opens a WhatsApp chat with the number in the phone_number string resource.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://wa.me/" + context.getString(R.string.phone_number))));
    }

    /**
     * Opens the login form as a new task, closing every open screen.
     */
    public static void redirectToLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a context that is not an activity start it; CLEAR_TASK removes the screens
        // already open so Back can't return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Logs the text in pieces, since Logcat cuts long lines.
     */
    public static void logLongResponse(String response) {
        // String.valueOf turns null into "null", so the loop still runs.
        String text = String.valueOf(response);
        // Pieces of 4000 characters, e.g. 9000 characters are logged as 4000, 4000 and 1000.
        for (int i = 0; i < text.length(); i += 4000) {
            Log.d(TAG, text.substring(i, Math.min(text.length(), i + 4000)));
        }
    }

    /**
     * onConfirm runs after a correct password; onFailure is optional and does nothing unless
     * overridden.
     */
    public interface PasswordConfirmListener {
        void onConfirm();

        default void onFailure() {
        }
    }
}
