/*
 * Runs the transfer-to-account flow end to end against the test server from ServerTestBase, then
 * checks the screens that show its result: the voucher receipt, the voucher list and the financial
 * movements list with their period and field filters. The transfer helper fills the form for
 * account 2001, passes the password prompt and the confirm dialog, and waits until the server
 * holds a tie record, from which voucher reads the number. Other tests cover the refusals for the
 * own account and an unknown account, and dialogs dropped on recreation. Recursive helpers gather
 * text from view trees and find a view by its exact text.
 */
package com.selbeto.EXC.bin_yazid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selbeto.EXC.App.AppController;
import com.selbeto.EXC.UI.activities.MainFrag;
import com.selbeto.EXC.UI.activities.TransferToAccountActivity;
import com.selbeto.EXC.UI.activities.ViewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTransfersTest extends ServerTestBase {
    /**
     * The name the server gives account 2001, expected in the confirm message, the receipt and the
     * filtered movement rows.
     */
    private static final String TARGET = "محمد عبدالله الحكيمي";

    /** Fills the transfer form for account 2001, confirms the password and the account name. */
    private MainFrag transfer() {
        MainFrag activity = openScreen("تحويل لحساب").get();
        View root = screen(activity).getView();
        // The currency spinner must already show this currency before an amount is typed.
        assertEquals("ريال يمني", ((Spinner) root.findViewById(R.id.spCurrency)).getSelectedItem());
        type(root, R.id.edAmount, "25000");
        // Typing an amount fills the amount-in-words label at once.
        assertFalse(((TextView) root.findViewById(R.id.txtAmountWord)).getText().toString().isEmpty());
        type(root, R.id.edAccountNumber, "2001");
        type(root, R.id.edNotes, "دفعة");
        click(root, R.id.btnSend);
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(password).getView()).setText("1234");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirm dialog comes only after the server returns the account name, hence the wait.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View confirm = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        assertTrue(((TextView) confirm.findViewById(R.id.txtMsg)).getText().toString().contains(TARGET));
        click(confirm, R.id.btnYes);
        // Both the stored tie record and the result dialog are awaited, so callers can call
        // voucher right away.
        waitUntil(() -> !server.records("ties").isEmpty() && text(ShadowDialog.getLatestDialog()).contains("عرض سند التحويل"));
        return activity;
    }

    private long voucher() {
        // Read as Number and widened to long, so either an Integer or a Long value works.
        return ((Number) server.records("ties").get(0).get("Number")).longValue();
    }

    @Test
    public void transferToAccountShowsTheVoucherReceipt() {
        MainFrag activity = transfer();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "عرض سند التحويل").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransferToAccountActivity.class.getName(), intent.getComponent().getClassName());
        String receipt = text(Robolectric.buildActivity(TransferToAccountActivity.class, intent).setup().get());
        // The receipt must hold the voucher number, the target name and the amount with a
        // thousands separator and the currency name; the whole receipt text is the assertion
        // message.
        assertTrue(receipt, receipt.contains("رقم السند" + voucher()) && receipt.contains(TARGET) && receipt.contains("25,000 ريال يمني"));
        List<Map<String, Object>> entries = server.records("entries");
        // The newest entry is for account 2001, and the one before it for 1001, the account the
        // refusal test treats as the user's own.
        assertEquals("2001", entries.get(entries.size() - 1).get("AccountNumber"));
        assertEquals("1001", entries.get(entries.size() - 2).get("AccountNumber"));
    }

    @Test
    public void vouchersListShowsTheTransferAndClearsItsFilter() {
        transfer();
        // Quotes typed in the notes must not stop the list from reading the reply.
        server.records("ties").get(0).put("Notes", "دفعة \"أولى\""); // notes typed with quotes
        MainFrag list = open("قائمة السندات");
        RecyclerView rows = list.findViewById(R.id.rvTransfersList);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        View row = layout(rows).getChildAt(0);
        assertEquals(String.valueOf(voucher()), ((TextView) row.findViewById(R.id.tvTransferNumber)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.revivername)).getText().toString().contains(TARGET));
        // The action bar subtitle reports the row count.
        assertEquals("عدد النتائج : 1", list.getSupportActionBar().getSubtitle());
        click(row, R.id.imgprint);
        assertEquals(TransferToAccountActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // an amount filter set on the "up to today" period, then cleared: the voucher, once
        ((Spinner) list.findViewById(R.id.spnShowType)).setSelection(2);
        frame();
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        filter(list, "1");
        filter(list, null);
        // A plain count wait could pass before a late second load adds duplicate rows;
        // assertSettlesOn waits past that.
        assertSettlesOn(1, rows);
    }

    @Test
    public void movementsListShowsTheTransferEntry() {
        transfer();
        MainFrag list = open(RuntimeEnvironment.getApplication().getString(R.string.financial_movements));
        RecyclerView rows = list.findViewById(R.id.rvTransfersList);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        View row = layout(rows).getChildAt(0);
        assertEquals("قيد بسيط", ((TextView) row.findViewById(R.id.tvDoucumentName)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tvNumberInWord)).getText().toString().contains("عليكم مبلغ"));
        click(row, R.id.imgprint);
        Intent intent = shadowOf(list).getNextStartedActivity();
        String entry = text(Robolectric.buildActivity(ViewMainActivity.class, intent).setup().get());
        // text joins TextView contents without separators, so each label and its value are matched
        // as one joined string.
        assertTrue(entry, entry.contains("رقم المستند" + voucher()) && entry.contains("عليكم25,000 ريال يمني"));
    }

    @Test
    public void movementsFilteredOnAReceiverShowOnlyTheEntriesNamingIt() {
        transfer();
        MainFrag list = open(RuntimeEnvironment.getApplication().getString(R.string.financial_movements));
        View root = screen(list).getView();
        RecyclerView rows = list.findViewById(R.id.rvTransfersList);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1); // today's entry first, so no late reply overwrites the next
        ((Spinner) root.findViewById(R.id.spnShowType)).setSelection(2); // حتى يوم: the seed entries too
        idle();
        // The wider period brings today's entry plus four seeded ones.
        waitUntil(() -> rows.getAdapter().getItemCount() == 5);
        click(root, R.id.ivFilter);
        View filter = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("filterDialogFragment")).getView();
        ((Spinner) filter.findViewById(R.id.spnField)).setSelection(1); // المستلم
        idle();
        // Filtering the receiver field on part of the target name must leave only the transfer's
        // entry.
        type(filter, R.id.etValue, "الحكيمي");
        click(filter, R.id.filter_btn_apply);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("قيد بسيط", ((TextView) layout(rows).getChildAt(0).findViewById(R.id.tvDoucumentName)).getText().toString());

        filter(list, null); // back to the day: today's entry once
        assertSettlesOn(1, rows);
        ((Spinner) root.findViewById(R.id.spnShowType)).setSelection(2); // and no receiver filter left
        frame();
        // Five rows again show that the receiver filter was dropped with the period change.
        waitUntil(() -> rows.getAdapter().getItemCount() == 5);
    }

    /** Waits for the count, then long enough for a second load's rows to come too. */
    private static void assertSettlesOn(int count, RecyclerView rows) {
        waitUntil(() -> rows.getAdapter().getItemCount() >= count);
        // 500 ms after the first match, the count must be exact, so rows from a second load fail
        // the assertion.
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(count, rows.getAdapter().getItemCount());
    }

    @Test
    public void ownAccountIsRefusedAndUnknownAccountIsReported() {
        // commit writes synchronously, so the screen opened next already sees the password prompt
        // turned off.
        AppController.getSharedPreferencesForSettings().edit().putBoolean("ask_confirm_password", false).commit();
        MainFrag activity = openScreen("تحويل لحساب").get();
        View root = screen(activity).getView();
        type(root, R.id.edAmount, "100");
        type(root, R.id.edNotes, "x");
        type(root, R.id.edAccountNumber, "1001");
        click(root, R.id.btnSend);
        // Asserted without a wait, so the own-account refusal must appear during the click itself.
        assertEquals("لا يمكنك التحويل من حسابك إلى نفس حسابك", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        type(root, R.id.edAccountNumber, "9999");
        click(root, R.id.btnSend);
        // The unknown account is reported only after a server reply, so the message is awaited;
        // String.valueOf keeps a null message from throwing.
        waitUntil(() -> "لا يوجد حساب بهذا الرقم".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Neither refusal may create a tie record.
        assertTrue(server.records("ties").isEmpty());
    }

    @Test
    public void confirmAndFilterDialogsRecreatedByTheSystemCloseThemselves() {
        AppController.getSharedPreferencesForSettings().edit().putBoolean("ask_confirm_password", false).commit();
        ActivityController<MainFrag> screen = openScreen("تحويل لحساب");
        View root = screen(screen.get()).getView();
        type(root, R.id.edAmount, "100");
        type(root, R.id.edNotes, "x");
        type(root, R.id.edAccountNumber, "2001");
        click(root, R.id.btnSend);
        waitUntil(() -> screen.get().getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // After recreation the confirm dialog must be gone rather than restored.
        screen.recreate(); // a rotation
        idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("dialog"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFrag.class)
                .putExtra("t", RuntimeEnvironment.getApplication().getString(R.string.financial_movements));
        ActivityController<MainFrag> list = Robolectric.buildActivity(MainFrag.class, intent).setup();
        idle();
        click(screen(list.get()).getView(), R.id.ivFilter);
        list.recreate();
        idle();
        assertNull(list.get().getSupportFragmentManager().findFragmentByTag("filterDialogFragment"));
    }

    /**
     * Builds MainFrag from an intent carrying the title in extra t, then idles so the screen's
     * first load starts.
     */
    private MainFrag open(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFrag.class).putExtra("t", title);
        MainFrag activity = Robolectric.buildActivity(MainFrag.class, intent).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView layout(RecyclerView rows) {
        // RecyclerView creates row views only after measure and layout; a fixed 1080 by 1920 pass
        // lets tests read rows with getChildAt.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    private static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    private static String text(Dialog dialog) {
        // A missing dialog gives an empty string, so waitUntil conditions can poll before any
        // dialog exists.
        return dialog == null ? "" : text(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first join of every TextView's text with no separators; buttons count as TextViews,
     * and other non-group views add nothing.
     */
    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static View find(View view, String text) {
        // Returns the first view, depth first, whose whole text equals the string; a partial match
        // does not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
