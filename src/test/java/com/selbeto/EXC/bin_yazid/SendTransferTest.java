/*
 * Robolectric tests of the send-transfer screen and the sent-transfers list, both hosted by
 * MainFrag and run against the ExchangeServer that ServerTestBase starts. Each test logs in
 * through openScreen, types and clicks on the screen, and then polls with waitUntil, because
 * server replies arrive on the main looper. Results are checked on the screen and in
 * server.records. The private helpers serve all three tests: confirmPassword drives the password
 * prompt, latestMessage reads the last AlertDialog, and layout and texts make list rows and
 * receipt text readable.
 */
package com.selbeto.EXC.bin_yazid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selbeto.EXC.UI.activities.BondsActivity;
import com.selbeto.EXC.UI.activities.EditingTransferActivity;
import com.selbeto.EXC.UI.activities.MainFrag;
import com.selbeto.EXC.Utilities.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SendTransferTest extends ServerTestBase {

    @Test
    public void sendsTransferAfterCommissionPasswordAndConfirm() {
        // get() returns the MainFrag activity; the form itself lives in the fragment that screen()
        // finds in R.id.container.
        MainFrag activity = openScreen("إرسال حوالة").get();
        View root = screen(activity).getView();
        type(root, R.id.edAmount, "100000");
        // The amount in words updates as the digits are typed, before any server call, so 100000
        // must already read as one hundred thousand.
        assertEquals("مائة ألف", text(root, R.id.txtAmountWord));
        click(root, R.id.btnGetCommission);
        // The commission comes from the server, so the test polls until the field shows the 1000
        // that the server answers for 100000.
        waitUntil(() -> "1000".equals(text(root, R.id.txtCommission)));

        type(root, R.id.edreciver, "فاطمة أحمد ناجي سالم");
        type(root, R.id.edsendr, "أحمد محمد علي العبسي");
        type(root, R.id.edphonereciver, "770555666");
        AppUtils.selectSpinnerItem(activity, root.findViewById(R.id.spnPurpose), "مساعدة عائلية");
        // Send opens the password prompt first; the confirmation fragment tagged dialog appears
        // only after the right password.
        confirmPassword(root, "1234");
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View confirm = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        // The confirmation text repeats the commission fetched earlier.
        assertTrue(text(confirm, R.id.txtMsg).contains("عمولة الحوالة : 1000"));
        click(confirm, R.id.btnYes);
        // String.valueOf turns a missing alert into "null", which never equals the expected text,
        // so the poll keeps waiting.
        waitUntil(() -> "تم ارسال الحوالة بنجاح".equals(String.valueOf(latestMessage())));

        List<Map<String, Object>> transfers = server.records("transfers");
        Map<String, Object> sent = transfers.get(transfers.size() - 1);
        assertEquals(100000.0, (Double) sent.get("Amount"), 0);
        assertEquals("فاطمة أحمد ناجي سالم", sent.get("ReceiverName"));
        assertEquals("مساعدة عائلية", sent.get("Purpose"));
        // The sent record carries the logged-in agent's id, which is read back as a Long.
        assertEquals(1L, sent.get("UserID"));
        // After a successful send the form is reset, so the amount field is empty.
        assertEquals("", text(root, R.id.edAmount));
    }

    @Test
    public void sendRefusesZeroAmountShortNamesAndWrongPassword() {
        MainFrag activity = openScreen("إرسال حوالة").get();
        View root = screen(activity).getView();
        type(root, R.id.edAmount, "0");
        type(root, R.id.edreciver, "فاطمة أحمد ناجي سالم");
        click(root, R.id.btnSend);
        // The expected error ends with a space, and the comparison is exact.
        assertEquals("غير مسموح بإدخال القيمة 0 ", String.valueOf(((EditText) root.findViewById(R.id.edAmount)).getError()));

        type(root, R.id.edAmount, "5000");
        type(root, R.id.edreciver, "فاطمة أحمد ناجي");
        click(root, R.id.btnSend);
        assertEquals("الرجاء ادخال اسم المستلم الرباعي", String.valueOf(((EditText) root.findViewById(R.id.edreciver)).getError()));
        // With no alert dialog, validation stopped the send before the password prompt opened.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(root, R.id.edreciver, "فاطمة أحمد ناجي سالم");
        click(root, R.id.btnSend); // the sender field holds the agent's three-part name
        assertEquals("الرجاء ادخال اسم المرسل الرباعي", String.valueOf(((EditText) root.findViewById(R.id.edsendr)).getError()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(root, R.id.edsendr, "أحمد محمد علي العبسي");
        int before = server.records("transfers").size();
        // A wrong password must block every later step: an error alert, no confirmation fragment,
        // and no new server record compared with the count taken just before.
        confirmPassword(root, "9999");
        assertEquals("كلمة المرور غير صحيحة", String.valueOf(latestMessage()));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(before, server.records("transfers").size());
    }

    @Test
    public void listsSentTransfersFiltersThemAndOpensTheReceipt() {
        MainFrag activity = openScreen("الحوالات المرسلة").get();
        View root = screen(activity).getView();
        frame();
        // No transfer of this agent falls in the default period yet, so the screen reports no data
        // and shows its empty view.
        waitUntil(() -> "لا توجد بيانات".equals(String.valueOf(latestMessage())));
        assertEquals(View.VISIBLE, root.findViewById(R.id.list_empty).getVisibility());

        // two transfers of this agent yesterday (out of the day's period), then "up to today" reloads the list
        for (int i = 0; i < 2; i++) {
            Map<String, Object> t = new HashMap<>(server.records("transfers").get(i));
            t.put("UserID", 1);
            t.put("TheDate", LocalDate.now().minusDays(1) + "T10:00:00");
            t.put("Notes", "عن \"الوالد\""); // notes typed with quotes
            server.records("transfers").add(t);
        }
        ((Spinner) root.findViewById(R.id.spnShowType)).setSelection(2);
        frame();
        RecyclerView list = root.findViewById(R.id.rvTransfersList);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("عدد النتائج : 2", activity.getSupportActionBar().getSubtitle());
        // RecyclerView creates row views only when it is laid out, so the list is measured and
        // laid out before getChildAt(0) is read.
        layout(list);
        assertEquals("5001001", text(list.getChildAt(0), R.id.tvTransferNumber));
        // The amount cell shows the double value between hash signs, here 100000.0.
        assertEquals("#100000.0#", text(list.getChildAt(0), R.id.tvAmount));

        click(root, R.id.ivFilter);
        View filter = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("filterDialogFragment")).getView();
        type(filter, R.id.etValue, "500");
        click(filter, R.id.filter_btn_apply);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("عدد النتائج : 1", activity.getSupportActionBar().getSubtitle());

        layout(list);
        click(list.getChildAt(0), R.id.imgprint);
        // getNextStartedActivity takes the intent that the print icon started, and that intent
        // then builds BondsActivity.
        Intent receipt = shadowOf(activity).getNextStartedActivity();
        // texts flattens every TextView of the receipt into one string, so the checks below are
        // substring checks across the whole receipt.
        String shown = texts(Robolectric.buildActivity(BondsActivity.class, receipt).setup().get().findViewById(R.id.receipt));
        assertTrue(shown, shown.contains("5001002") && shown.contains("500 دولار أمريكي")
                && shown.contains("مريم خالد العولقي") && shown.contains("صرافة الساحل - كريتر"));

        click(list.getChildAt(0), R.id.imgNewEdit);
        EditingTransferActivity editor = Robolectric.buildActivity(EditingTransferActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        type(editor, R.id.ed_receiver_name, "سالم علي أحمد ناصر");
        click(editor.findViewById(R.id.edit_form), R.id.btn_save);
        // The save goes to the server, so the test polls until the last transfer record carries
        // the new receiver name.
        waitUntil(() -> "سالم علي أحمد ناصر".equals(server.records("transfers").get(server.records("transfers").size() - 1).get("ReceiverName")));

        // clearing the filter on the "up to today" period: today's transfer, once and unfiltered
        Map<String, Object> today = new HashMap<>(server.records("transfers").get(0));
        today.put("UserID", 1);
        today.put("TheDate", LocalDate.now() + "T09:00:00");
        server.records("transfers").add(today);
        // filter with null presses cancel while holding the server's monitor and passes a frame,
        // so the reload reply arrives only after that frame.
        filter(activity, null);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        long settled = System.currentTimeMillis() + 500; // a second load's rows would be in by then
        waitUntil(() -> System.currentTimeMillis() > settled);
        // After the wait, exactly one row must remain, today's added transfer counted once, so
        // rows from a second load would fail here.
        assertEquals("عدد النتائج : 1", activity.getSupportActionBar().getSubtitle());
        layout(list);
        assertEquals("5001001", text(list.getChildAt(0), R.id.tvTransferNumber));
    }

    /**
     * The form must already pass validation, so that the latest AlertDialog is the password prompt
     * whose custom view is the EditText filled here.
     */
    private void confirmPassword(View root, String password) {
        click(root, R.id.btnSend);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static CharSequence latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no AlertDialog has been shown.
        return dialog == null ? null : shadowOf(dialog).getMessage();
    }

    private static void layout(View view) {
        // Both specs are EXACTLY, so the view takes the fixed 1080 by 1920 size whatever its
        // layout params ask.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        // Other views are walked depth first in child order; a view that is neither a TextView nor
        // a ViewGroup adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
