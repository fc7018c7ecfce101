/*
 * Robolectric tests cover direct payout of a transfer, the payout request, and the log of paid
 * transfers, all through the screens and a test server. Each action is a tab selection, a typed
 * transfer number and a button press. Its outcome is read from the newest alert dialog, which is
 * told apart from the one shown before by identity. Robolectric records started intents instead of
 * launching them, so receipt screens are built from the recorded intent after its target class is
 * checked. Their text is then gathered by walking the view tree. Tests edit server records before
 * acting to shape what the screens display.
 */
package com.selbeto.EXC.bin_yazid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.itextpdf.text.pdf.PdfReader;
import com.selbeto.EXC.UI.activities.MainFrag;
import com.selbeto.EXC.UI.activities.TransferDeliveringActivity;
import com.selbeto.EXC.UI.activities.TransferDeliveringActivity2;
import com.selbeto.EXC.UI.fragments.QueryTransferFragment;
import com.selbeto.EXC.UI.fragments.TransferRequestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Map;

/** Direct payout, payout request and the paid-transfers log, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class PayoutTest extends ServerTestBase {

    @Test
    public void searchAndPayTransferShowsReceiptAndRefusesSecondPayout() {
        MainFrag activity = openScreen("صرف الحوالات").get();
        // Searching an unknown number raises a not-found alert. Passing null to nextAlert accepts
        // any dialog.
        View tab = search(activity, "999999");
        assertTrue(message(nextAlert(null)).contains("لا توجد حوالة بهذا الرقم"));

        // A fractional amount and notes containing quotes are seeded before payout, so the tab and
        // receipt must show 1250.5 exactly.
        server.records("transfers").get(0).put("Amount", 1250.5);
        server.records("transfers").get(0).put("Notes", "عن \"الوالد\"");
        AlertDialog done = pay(activity, "5001001");
        assertEquals("فاطمة أحمد ناجي", ((TextView) tab.findViewById(R.id.txtReciver)).getText().toString());
        assertEquals("1250.5", ((TextView) tab.findViewById(R.id.txtAmount)).getText().toString());
        // The receipt button is found by its label anywhere inside the success dialog's window.
        assertTrue(clickText(done.getWindow().getDecorView(), "عرض سند الصرف"));
        String receipt = receipt(activity, TransferDeliveringActivity.class);
        // The whole receipt text is used as the failure message, so a mismatch shows what the
        // screen actually held.
        assertTrue(receipt, receipt.contains("5001001") && receipt.contains("1250.5 ريال يمني"));

        click(tab, R.id.btnSend);
        // The second send on the same tab is refused. nextAlert(done) waits for a dialog other
        // than the success one, so the refusal is the dialog that gets read.
        assertEquals("تم صرف هذه الحوالة مسبقاً", message(nextAlert(done)));
    }

    /**
     * Native graphics mode makes Robolectric really draw views, which the receipt needs when it is
     * written into a PDF page.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void payoutReceiptIsSavedAsAOnePagePdfByDefault() throws Exception {
        MainFrag activity = openScreen("صرف الحوالات").get();
        assertTrue(clickText(pay(activity, "5001001").getWindow().getDecorView(), "عرض سند الصرف"));
        Activity receipt = receiptScreen(activity, TransferDeliveringActivity.class);
        // The save button is looked up from the window's root view, not from inside the receipt
        // view.
        click(receipt.findViewById(R.id.receipt).getRootView(), R.id.btn_save);
        File[] saved = receipt.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".pdf"));
        assertEquals(1, new PdfReader(saved[0].getAbsolutePath()).getNumberOfPages());
        // After saving, the screen starts a chooser intent; this call takes it from the shadow's
        // queue of started intents.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(receipt).getNextStartedActivity().getAction());
    }

    @Test
    public void payoutRequestChecksTheNumberAndIsStored() {
        MainFrag activity = openScreen("صرف الحوالات").get();
        // Tab 0 holds the payout request fragment; tab 1 holds the query fragment used by search.
        View tab = page(activity, 0, TransferRequestFragment.class);
        type(tab, R.id.edTrnsferNumber, "123");
        click(tab, R.id.btnSend);
        AlertDialog refused = nextAlert(null);
        // A three-digit number is refused with a wrong-number alert, and nothing is stored for it.
        assertEquals("رقم الحوالة غير صحيح", message(refused));

        type(tab, R.id.edTrnsferNumber, "5001002");
        type(tab, R.id.edNote, "المستلم في الفرع");
        click(tab, R.id.btnSend);
        assertEquals("نجاح", message(nextAlert(refused)));
        // The new request is expected at index 2 of the server's request list, after the records
        // already there.
        Map<String, Object> request = server.records("requests").get(2);
        // The three fields are joined into one string so a single assertion shows all of them,
        // with a State of 0 for a new request.
        assertEquals("5001002 0 المستلم في الفرع", request.get("TransferNumber") + " " + request.get("State") + " " + request.get("Notes"));
    }

    @Test
    public void paidLogListsThePayoutAndOpensItsReceipt() {
        server.records("transfers").get(1).put("Notes", "عن \"الوالد\""); // notes typed with quotes
        pay(openScreen("صرف الحوالات").get(), "5001002");
        // The log screen is opened directly, with its title passed in the extra "t".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFrag.class).putExtra("t", "سجل الحوالات المصروفة");
        MainFrag log = Robolectric.buildActivity(MainFrag.class, intent).setup().get();
        RecyclerView list = log.findViewById(R.id.rvTransfersList);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("عدد النتائج : 1", log.getSupportActionBar().getSubtitle());

        // The print icon on the row opens a dialog that offers the receipt by its label.
        list.getChildAt(0).findViewById(R.id.imgprint).performClick();
        assertTrue(clickText(nextAlert(null).getWindow().getDecorView(), "سند استلام حوالة"));
        String receipt = receipt(log, TransferDeliveringActivity2.class);
        assertTrue(receipt, receipt.contains("5001002") && receipt.contains("500.0 دولار أمريكي") && receipt.contains("مريم خالد العولقي"));
        // The commission label and its amount sit in separate text views, which texts joins with a
        // newline.
        assertTrue(receipt, receipt.contains("العمولة\n5 دولار أمريكي"));

        // an amount filter set on the "up to today" period, then cleared: today's payout, once
        ((Spinner) log.findViewById(R.id.spnShowType)).setSelection(2);
        frame();
        // After the third period option is chosen, the list settles on the single payout made
        // today.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        filter(log, "1");
        // An amount filter is applied and then cleared, which reloads the list.
        filter(log, null);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        long settled = System.currentTimeMillis() + 500; // a second load's rows would be in by then
        // The test waits half a second so that a second load, if one happened, would have added
        // its rows.
        waitUntil(() -> System.currentTimeMillis() > settled);
        // The count is still 1, so the payout is listed once and not duplicated by the reload.
        assertEquals("عدد النتائج : 1", log.getSupportActionBar().getSubtitle());
    }

    /**
     * Selects the tab and idles so its fragment is attached. It then returns the view of the first
     * child fragment of the given class, and fails if none is present.
     */
    private View page(MainFrag activity, int position, Class<?> type) {
        ((TabLayout) activity.findViewById(R.id.tab)).getTabAt(position).select();
        idle();
        for (Fragment f : screen(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type);
    }

    /**
     * Returns the query tab so callers can read the transfer fields it fills in.
     */
    private View search(MainFrag activity, String number) {
        View tab = page(activity, 1, QueryTransferFragment.class);
        type(tab, R.id.edTrnsferNumber, number);
        click(tab, R.id.btnShowInfo);
        return tab;
    }

    /** Searches the transfer, pays it out and returns the success dialog. */
    private AlertDialog pay(MainFrag activity, String number) {
        View tab = search(activity, number);
        // Waiting for the details panel ensures send is pressed only after the transfer has
        // loaded.
        waitUntil(() -> tab.findViewById(R.id.main_root).getVisibility() == View.VISIBLE);
        // The current dialog is remembered so nextAlert returns only the one this send produces.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(tab, R.id.btnSend);
        return nextAlert(before);
    }

    private static AlertDialog nextAlert(AlertDialog previous) {
        // Compares by identity. With null, any dialog ends the wait, and the same dialog shown
        // again would not.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Opens the receipt screen the activity started and returns the texts it shows. */
    private static String receipt(Activity from, Class<? extends Activity> type) {
        return texts(receiptScreen(from, type).findViewById(R.id.receipt));
    }

    private static Activity receiptScreen(Activity from, Class<? extends Activity> type) {
        // Idling first lets the click's startActivity be recorded. getNextStartedActivity also
        // consumes that intent, so each receipt can be fetched once.
        idle();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static String texts(View view) {
        // Collects text depth-first in child order, each TextView's text followed by a newline.
        // For example, sibling views showing "A" and "B" yield "A\nB\n". Buttons and edit fields
        // count as TextViews too.
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static boolean clickText(View view, String text) {
        // contentEquals compares the CharSequence by content and needs an exact match. The first
        // match in depth-first order is clicked, and idling lets its effects run before returning
        // true.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            idle();
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
