/*
 * Robolectric tests of top-ups and bill payments against the ExchangeServer of ServerTestBase. The
 * top-up tests work on the first child fragment of the balance screen. Each passes validation, an
 * optional password prompt and up to two confirmation dialogs, then checks the server's topups
 * records and the log screen. The bill tests look up a bill number, pay part of it and read back
 * the amount owed from the server's records. The helpers read dialogs either as the fragment
 * tagged dialog or as the latest AlertDialog, and they poll with waitUntil.
 */
package com.selbeto.EXC.bin_yazid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selbeto.EXC.App.AppController;
import com.selbeto.EXC.UI.activities.MainFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TopUpAndBillsTest extends ServerTestBase {

    @Test
    public void topUpAfterCommissionConfirmIsListedInTheLog() {
        View page = topUpPage();
        type(page, R.id.edPhone, "777123456");
        // With a phone number but no amount, the send is refused on the amount field before any
        // dialog.
        click(page, R.id.btnSend);
        assertEquals("الرجاء ادخال المبلغ", ((EditText) page.findViewById(R.id.edAmount)).getError().toString());

        type(page, R.id.edAmount, "1000");
        click(page, R.id.btnSend);
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(password).getView()).setText("1234");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the password, a first confirmation is pressed; the fragment showing the total
        // appears only later, so the test polls for it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        Activity host = (Activity) page.getContext();
        waitUntil(() -> dialogView(host) != null);
        // For the 1000 entered, the confirmation text must contain 1020.
        assertTrue(((TextView) dialogView(host).findViewById(R.id.txtMsg)).getText().toString().contains("1020"));
        click(dialogView(host), R.id.btnYes);
        waitUntil(() -> "تمت العملية بنجاح".equals(alertMessage()));

        // The log screen is opened directly by its title extra, without a second login through
        // openScreen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFrag.class).putExtra("t", "السجل");
        MainFrag log = Robolectric.buildActivity(MainFrag.class, intent).setup().get();
        RecyclerView list = log.findViewById(R.id.rvTransfersList);
        waitUntil(() -> list.getChildCount() > 0);
        // The top-up just made is the only row in the log.
        assertEquals("عدد النتائج : 1", log.getSupportActionBar().getSubtitle());
        View row = list.getChildAt(0);
        assertEquals("#1000.0#", ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tvSubscriberNumber)).getText().toString().contains("777123456"));

        // an amount filter that matches nothing, then cleared: the top-up is listed again
        press(log, R.id.ivFilter);
        type(filter(log), R.id.etValue, "999");
        click(filter(log), R.id.filter_btn_apply);
        // Amount 999 matches no top-up, so the reply brings the no-data alert; cancelling the
        // filter then reloads the row.
        waitUntil(() -> "لا توجد بيانات".equals(alertMessage()));
        press(log, R.id.ivFilter);
        click(filter(log), R.id.filter_btn_cancel);
        waitUntil(() -> list.getChildCount() > 0);
    }

    @Test
    public void fixedAmountPackageSendsItsClassId() {
        // Turning off ask_confirm_password removes the password prompt, so send leads straight to
        // the confirmation dialog.
        AppController.getSharedPreferencesForSettings().edit().putBoolean("ask_confirm_password", false).commit();
        View page = topUpPage();
        selectService(page, "سبأفون");
        // This operator hides the typed-amount field; the amount comes from the package picked in
        // spnClasses.
        assertEquals(View.GONE, page.findViewById(R.id.edamount).getVisibility());
        ((Spinner) page.findViewById(R.id.spnClasses)).setSelection(1);
        idle();
        type(page, R.id.edPhone, "711987654");
        click(page, R.id.btnSend);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitUntil(() -> "تمت العملية بنجاح".equals(alertMessage()));
        List<Map<String, Object>> topups = server.records("topups");
        Map<String, Object> last = topups.get(topups.size() - 1);
        // Package index 1 is sent with its class name and its fixed amount of 3000.
        assertEquals("باقة نت فورجي 3000", last.get("ClassName"));
        assertEquals(3000.0, ((Number) last.get("Amount")).doubleValue(), 0.001);

        // then a typed amount to an operator without packages: the package's class is not sent
        selectService(page, "يمن موبايل");
        type(page, R.id.edPhone, "777123456");
        type(page, R.id.edAmount, "600");
        click(page, R.id.btnSend);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        Activity host = (Activity) page.getContext();
        waitUntil(() -> dialogView(host) != null);
        click(dialogView(host), R.id.btnYes);
        // Polls until a second top-up record exists, then reads it at index 1.
        waitUntil(() -> topups.size() == 2);
        assertEquals("", topups.get(1).get("ClassName"));
    }

    @Test
    public void electricityBillPaymentReducesTheAmountOwed() {
        MainFrag screen = openScreen("تسديد الكهرباء").get();
        type(screen, R.id.edTrnsferNumber, "999999");
        press(screen, R.id.btnShowInfo);
        // alertMessage returns an empty string while no alert exists, so contains is safe to call
        // on every poll.
        waitUntil(() -> alertMessage().contains("لا توجد فاتورة بهذا الرقم"));

        search(screen, "100200");
        assertEquals("علي حسن المقطري", ((TextView) screen.findViewById(R.id.txtSubscriber_Name)).getText().toString());
        press(screen, R.id.btnSend);
        assertEquals("الرجاء ادخال مبلغ التسديد", ((EditText) screen.findViewById(R.id.edAmount)).getError().toString());
        refusesALoneDot(screen);
        pay(screen, "5000");
        // Paying 5000 leaves 13500 owed on the first electricity bill record.
        assertEquals(13500, owed("electricityBills", "Total_Amd_Owed"), 0.001);
    }

    @Test
    public void waterBillPaymentReducesTheAmountOwed() {
        MainFrag screen = openScreen(RuntimeEnvironment.getApplication().getString(R.string.water_payment)).get();
        search(screen, "300400");
        // The shown total is 6200.0; paying 2000 leaves 6200 minus 2000, which is 4200, in the
        // record.
        assertEquals("6200.0", ((TextView) screen.findViewById(R.id.txtTotalAmont)).getText().toString());
        refusesALoneDot(screen);
        pay(screen, "2000");
        assertEquals(4200, owed("waterBills", "Total_Amount"), 0.001);
    }

    private static void selectService(View page, String name) {
        Spinner services = page.findViewById(R.id.spnServiceType);
        for (int i = 0; i < services.getCount(); i++) {
            // Every item is compared, so when no item matches the selection stays unchanged; the
            // idle afterwards lets the selection update the page.
            if (name.equals(services.getItemAtPosition(i))) services.setSelection(i);
        }
        idle();
    }

    private View topUpPage() {
        Fragment main = screen(openScreen("الرصيد والباقات").get());
        // The page lives in the first child fragment of the screen's fragment, not in the screen
        // fragment itself.
        return main.getChildFragmentManager().getFragments().get(0).getView();
    }

    private static View dialogView(Activity host) {
        // Returns null until the fragment tagged dialog is added, so it can serve as a waitUntil
        // condition; the host must be a MainFrag.
        Fragment dialog = ((MainFrag) host).getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog == null ? null : dialog.getView();
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void search(MainFrag screen, String billNo) {
        type(screen, R.id.edTrnsferNumber, billNo);
        press(screen, R.id.btnShowInfo);
        // main_root becomes visible once the bill details arrive, which marks the end of the
        // lookup.
        waitUntil(() -> screen.findViewById(R.id.main_root).getVisibility() == View.VISIBLE);
    }

    /** An amount that is no number is refused as an empty one, not sent. */
    private static void refusesALoneDot(MainFrag screen) {
        type(screen, R.id.edAmount, ".");
        press(screen, R.id.btnSend);
        assertEquals("الرجاء ادخال مبلغ التسديد", ((EditText) screen.findViewById(R.id.edAmount)).getError().toString());
    }

    private static View filter(MainFrag log) {
        return ((DialogFragment) log.getSupportFragmentManager().findFragmentByTag("filterDialogFragment")).getView();
    }

    private static void pay(MainFrag screen, String amount) {
        type(screen, R.id.edAmount, amount);
        press(screen, R.id.btnSend);
        waitUntil(() -> "تمت العملية بنجاح".equals(alertMessage()));
    }

    private double owed(String bills, String key) {
        // Reads the named field of the first record in the given server table as a double.
        return ((Number) server.records(bills).get(0).get(key)).doubleValue();
    }
}
