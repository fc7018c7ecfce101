/*
 * Robolectric tests cover the transfer-requests report and the account statement. Both are shown
 * in dialog fragments after a filter form is submitted, then exported to Excel (read back with
 * jxl) and PDF (read back with iText). Before each test, storage permission is granted and
 * FileProvider's static cache is cleared. Tests that deny the permission then replay the device's
 * answer through grant, so the pending export resumes. The statement helper fills the form and
 * returns the HTML loaded into the report's WebView. It returns null when only a toast or a
 * three-second timeout follows.
 */
package com.selbeto.EXC.bin_yazid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.selbeto.EXC.UI.activities.MainFrag;
import com.selbeto.EXC.Utilities.AmountToWords;
import com.selbeto.EXC.Utilities.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends ServerTestBase {

    @Before
    public void grantExport() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the folders it read first in a static; each test has its own folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, so reflection opens it before the map is cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Finds the shown dialog fragment by its tag, failing when it is absent, and returns its
     * content view.
     */
    private static View dialogView(MainFrag activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(dialog);
        return dialog.getView();
    }

    /**
     * Keeps the last match in listFiles order and fails, with the suffix as message, when no file
     * name ends with it.
     */
    private static File newest(File dir, String suffix) {
        File found = null;
        for (File f : dir.listFiles()) if (f.getName().endsWith(suffix)) found = f;
        assertNotNull(suffix, found);
        return found;
    }

    /** Grants the storage permission and answers the last request for it, as the device does. */
    private static void grant(MainFrag activity) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request code of the activity's last permission request is replayed, so the activity
        // continues whichever export asked for it.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void requestsReportListsStoredRequestAndExportsExcel() throws Exception {
        // Marking the user as encrypted makes the report's request parameters go out encrypted,
        // which the refresh below exercises.
        server.records("users").get(0).put("IsVersionEncrypted", true);
        // With the permission denied, the export must ask for it and wait for grant.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainFrag activity = openScreen("طلبات استلام الحوالات").get();
        View filter = screen(activity).getView();
        ((Spinner) filter.findViewById(R.id.spnPeriod)).setSelection(1);
        // Idling applies the period change before the dates are typed.
        idle();
        type(filter, R.id.txtFromDate, "2025-03-01");
        type(filter, R.id.txtToDate, "2025-03-31");
        click(filter, R.id.btnShowResult);
        View report = dialogView(activity, "balanceSheetDialog");
        RecyclerView list = report.findViewById(R.id.rvTransfersRequestsList);
        // The March 2025 range holds two stored requests.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        // The list is laid out by hand so its row views exist for getChildAt.
        list.layout(0, 0, 1000, 2000);
        assertEquals("5001003", ((TextView) list.getChildAt(0).findViewById(R.id.tvTransferNumber)).getText().toString());
        // a refresh sends the same (encrypted once) arguments
        click(report, R.id.ivRefresh);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        click(report, R.id.ivExel);
        grant(activity);
        // After the permission is answered, a confirmation dialog appears, and its positive button
        // writes the file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Sheet sheet = Workbook.getWorkbook(newest(activity.getExternalFilesDir(null), ".xls")).getSheet(0);
        // Row 0 holds the headers. Each request row has the transfer number in column 0 and its
        // state in column 1.
        assertEquals("رقم الحوالة", sheet.getCell(0, 0).getContents());
        assertEquals("5001003", sheet.getCell(0, 1).getContents());
        assertEquals("نجاح", sheet.getCell(1, 1).getContents());
        assertEquals("4009999", sheet.getCell(0, 2).getContents());
        assertEquals("رفض", sheet.getCell(1, 2).getContents());
        // The started activity is a chooser; the view intent it wraps points to a content URI for
        // the written file, not to a file path.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", view.getData().getScheme());

        // a period without requests: the Excel export writes the headers alone
        click(report, R.id.ivClose);
        // Resetting lets the wait below detect the toast from this empty search instead of an
        // earlier one.
        ShadowToast.reset();
        type(filter, R.id.txtFromDate, "2024-01-01");
        type(filter, R.id.txtToDate, "2024-01-31");
        click(filter, R.id.btnShowResult);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        click(dialogView(activity, "balanceSheetDialog"), R.id.ivExel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A single row means only the header line was written.
        assertEquals(1, Workbook.getWorkbook(newest(activity.getExternalFilesDir(null), ".xls")).getSheet(0).getRows());
    }

    /**
     * Sets report type, period, Yemeni riyal currency and dates, then shows the result. It waits
     * for HTML in the WebView, a toast, or three seconds, whichever comes first. The toast is
     * reset first so an old toast cannot end the wait.
     */
    private static String statement(MainFrag activity, int type, int period, String from, String to) {
        ShadowToast.reset();
        View filter = screen(activity).getView();
        ((Spinner) filter.findViewById(R.id.spnReportType)).setSelection(type);
        ((Spinner) filter.findViewById(R.id.spnPeriod)).setSelection(period);
        AppUtils.selectSpinnerItem(activity, filter.findViewById(R.id.spnCurrency), "ريال يمني");
        idle();
        type(filter, R.id.txtFromDate, from);
        type(filter, R.id.txtToDate, to);
        click(filter, R.id.btnShowResult);
        WebView web = dialogView(activity, "accountSheetDialog").findViewById(R.id.webview);
        long deadline = System.currentTimeMillis() + 3000;
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null || ShadowToast.getLatestToast() != null
                || System.currentTimeMillis() > deadline);
        // Returns null when no HTML was loaded, as happens for a period with no data.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void statementShowsTotalsAndBalanceInWordsAndExportsPdf() throws Exception {
        MainFrag activity = openScreen("كشف حساب").get();
        // Report type 3 with period 3 covers January to March 2025.
        String html = statement(activity, 3, 3, "2025-01-01", "2025-03-31");
        assertTrue(html, html.contains("<th>مدين</th><th>دائن</th><th>الرصيد</th><th>حالته</th><th>التاريخ</th>"
                + "<th>المستند</th><th>رقم المستند</th><th>البيان</th>"));
        // seed entries of agent1 in YER: +500,000 then -150,000
        assertTrue(html.contains("<td >150,000</td><td >500,000</td><td> </td><td> </td><td >الإجمالي</td>"));
        // The balance row shows debit 0.0 and credit 350,000, that is 500,000 − 150,000.
        assertTrue(html.contains("<td> 0.0</td><td >350,000</td>"));
        // The balance is also written in words after the label, which is followed by two spaces.
        assertTrue(html.contains("لكم  " + AmountToWords.convert(350000)));

        click(dialogView(activity, "accountSheetDialog"), R.id.ivPDF);
        File pdf = newest(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), ".pdf");
        // The first four bytes are decoded as ISO-8859-1 so each byte maps to one character of the
        // PDF signature.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
        assertEquals(1, new PdfReader(pdf.getAbsolutePath()).getNumberOfPages());

        click(dialogView(activity, "accountSheetDialog"), R.id.ivExel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Sheet sheet = Workbook.getWorkbook(newest(activity.getExternalFilesDir(null), ".xls")).getSheet(0);
        // the two movements fill rows 1-2; the footer begins one row below them
        assertEquals("150,000|500,000|الإجمالي", row(sheet, 4));
        // In the balance row the zero debit is written as 0, not 0.0.
        assertEquals("0|350,000|الرصيد", row(sheet, 5));
    }

    @Test
    public void statementPdfAndExcelAreWrittenOnceTheAskedStoragePermissionIsGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainFrag activity = openScreen("كشف حساب").get();
        statement(activity, 3, 3, "2025-01-01", "2025-03-31");
        click(dialogView(activity, "accountSheetDialog"), R.id.ivPDF);
        File documents = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        // While permission is denied, nothing is written and the activity requests the permission
        // with code 1.
        assertEquals(0, documents.listFiles().length);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        grant(activity);
        // Granting replays the request, and the PDF is written in that callback.
        assertEquals(1, new PdfReader(newest(documents, ".pdf").getAbsolutePath()).getNumberOfPages());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(dialogView(activity, "accountSheetDialog"), R.id.ivExel);
        // The Excel export is granted first; its confirmation dialog then writes the file.
        grant(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("150,000|500,000|الإجمالي", row(Workbook.getWorkbook(newest(activity.getExternalFilesDir(null), ".xls")).getSheet(0), 4));
    }

    @Test
    public void statementKeepsFractionsAndARefreshSendsTheSameEncryptedParameters() {
        server.records("users").get(0).put("IsVersionEncrypted", true);
        // A copy of the first entry gets a credit of 250.75 dated in March. Credits rise to
        // 500,250.75 and the balance to 350,250.75, checking that fractions are not rounded away.
        Map<String, Object> entry = new HashMap<>(server.records("entries").get(0));
        entry.put("Dain", 250.75);
        entry.put("TheDate", "2025-03-01T10:00:00");
        server.records("entries").add(entry);
        MainFrag activity = openScreen("كشف حساب").get();
        String html = statement(activity, 3, 3, "2025-01-01", "2025-03-31");
        assertTrue(html, html.contains("<td >150,000</td><td >500,250.75</td>"));
        assertTrue(html.contains("<td> 0.0</td><td >350,250.75</td>"));
        assertTrue(html.contains("لكم  " + AmountToWords.convert(350250.75)));

        WebView web = dialogView(activity, "accountSheetDialog").findViewById(R.id.webview);
        // The loaded-data object is kept so the wait can detect a new load by identity.
        Object first = shadowOf(web).getLastLoadDataWithBaseURL();
        click(dialogView(activity, "accountSheetDialog"), R.id.ivRefresh);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != first);
        // The refreshed page equals the first one, so the refresh sent the same parameters.
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);

        click(dialogView(activity, "accountSheetDialog"), R.id.ivClose);
        // The balances-by-currency report, with only a start date, gives the same balance in words
        // followed by the currency name.
        assertTrue(statement(activity, 0, 0, "2025-12-31", "").contains("<td>لكم " + AmountToWords.convert(350250.75) + " ريال يمني"));
    }

    @Test
    public void totalsByDocumentExportEveryCurrencyColumn() throws Exception {
        MainFrag activity = openScreen("كشف حساب").get();
        // Report type 2 gives totals grouped by document.
        statement(activity, 2, 3, "2025-01-01", "2025-03-31");
        click(dialogView(activity, "accountSheetDialog"), R.id.ivPDF);
        String pdf = PdfTextExtractor.getTextFromPage(new PdfReader(
                newest(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), ".pdf").getAbsolutePath()), 1);
        assertTrue(pdf, pdf.contains("3,000") && pdf.contains("2,000"));

        click(dialogView(activity, "accountSheetDialog"), R.id.ivExel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Sheet sheet = Workbook.getWorkbook(newest(activity.getExternalFilesDir(null), ".xls")).getSheet(0);
        StringBuilder deposits = new StringBuilder();
        // Reads the first nine columns of row 1 into one string.
        for (int col = 0; col < 9; col++) deposits.append(sheet.getCell(col, 1).getContents()).append('|');
        // Row 1 holds four debit/credit column pairs, with the document label in column 8, so
        // every currency column is exported.
        assertEquals("0|500,000|0|3,000|0|2,000|0|0|إيداع نقدي|", deposits.toString());
    }

    /** Debit, credit and date columns of a statement sheet row. */
    private static String row(Sheet sheet, int row) {
        // Reads columns 0, 1 and 4 of the row and joins them with "|".
        return sheet.getCell(0, row).getContents() + "|" + sheet.getCell(1, row).getContents() + "|" + sheet.getCell(4, row).getContents();
    }

    @Test
    public void balancesByCurrencyColumnsAndNoDataForAnEmptyPeriod() {
        MainFrag activity = openScreen("كشف حساب").get();
        // Report type 0 with period 0 and only a start date gives balances per currency.
        String html = statement(activity, 0, 0, "2025-12-31", "");
        assertTrue(html, html.contains("<tr><th>العملة</th><th>مدين</th><th>دائن</th><th>البيان</th></tr>"));
        assertTrue(html.contains("<td>ريال يمني</td><td>150,000</td><td>500,000</td><td>لكم "
                + AmountToWords.convert(350000)));

        click(dialogView(activity, "accountSheetDialog"), R.id.ivClose);
        // An early start date with no entries gives no HTML, only the no-data toast.
        assertEquals(null, statement(activity, 3, 1, "2020-01-01", ""));
        assertEquals("لم يتم العثور على بيانات", ShadowToast.getTextOfLatestToast());
    }
}
