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

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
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
import java.nio.file.Files;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends ServerTestBase {

    @Before
    public void grantExport() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static View dialogView(MainFrag activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(dialog);
        return dialog.getView();
    }

    private static File newest(File dir, String suffix) {
        File found = null;
        for (File f : dir.listFiles()) if (f.getName().endsWith(suffix)) found = f;
        assertNotNull(suffix, found);
        return found;
    }

    @Test
    public void requestsReportListsStoredRequestAndExportsExcel() throws Exception {
        MainFrag activity = openScreen("طلبات استلام الحوالات").get();
        View filter = screen(activity).getView();
        ((Spinner) filter.findViewById(R.id.spnPeriod)).setSelection(1);
        idle();
        type(filter, R.id.txtFromDate, "2025-03-01");
        type(filter, R.id.txtToDate, "2025-03-31");
        click(filter, R.id.btnShowResult);
        View report = dialogView(activity, "balanceSheetDialog");
        RecyclerView list = report.findViewById(R.id.rvTransfersRequestsList);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("5001003", ((TextView) list.getChildAt(0).findViewById(R.id.tvTransferNumber)).getText().toString());

        click(report, R.id.ivExel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Sheet sheet = Workbook.getWorkbook(newest(activity.getExternalFilesDir(null), ".xls")).getSheet(0);
        assertEquals("رقم الحوالة", sheet.getCell(0, 0).getContents());
        assertEquals("5001003", sheet.getCell(0, 1).getContents());
        assertEquals("نجاح", sheet.getCell(1, 1).getContents());
        assertEquals("4009999", sheet.getCell(0, 2).getContents());
        assertEquals("رفض", sheet.getCell(1, 2).getContents());
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", view.getData().getScheme());
    }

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
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void statementShowsTotalsAndBalanceInWordsAndExportsPdf() throws Exception {
        MainFrag activity = openScreen("كشف حساب").get();
        String html = statement(activity, 3, 3, "2025-01-01", "2025-03-31");
        assertTrue(html, html.contains("<th>مدين</th><th>دائن</th><th>الرصيد</th><th>حالته</th><th>التاريخ</th>"
                + "<th>المستند</th><th>رقم المستند</th><th>البيان</th>"));
        // seed entries of agent1 in YER: +500,000 then -150,000
        assertTrue(html.contains("<td >150,000</td><td >500,000</td><td> </td><td> </td><td >الإجمالي</td>"));
        assertTrue(html.contains("<td> 0.0</td><td >350,000</td>"));
        assertTrue(html.contains("لكم  " + AmountToWords.convert(350000)));

        click(dialogView(activity, "accountSheetDialog"), R.id.ivPDF);
        File pdf = newest(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), ".pdf");
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
        assertEquals(1, new PdfReader(pdf.getAbsolutePath()).getNumberOfPages());

        click(dialogView(activity, "accountSheetDialog"), R.id.ivExel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Sheet sheet = Workbook.getWorkbook(newest(activity.getExternalFilesDir(null), ".xls")).getSheet(0);
        // the two movements fill rows 1-2; the footer begins one row below them
        assertEquals("150,000|500,000|الإجمالي", row(sheet, 4));
        assertEquals("0|350,000|الرصيد", row(sheet, 5));
    }

    @Test
    public void statementPdfIsWrittenOnceTheAskedStoragePermissionIsGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainFrag activity = openScreen("كشف حساب").get();
        statement(activity, 3, 3, "2025-01-01", "2025-03-31");
        click(dialogView(activity, "accountSheetDialog"), R.id.ivPDF);
        File documents = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        assertEquals(0, documents.listFiles().length);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, new PdfReader(newest(documents, ".pdf").getAbsolutePath()).getNumberOfPages());
    }

    /** Debit, credit and date columns of a statement sheet row. */
    private static String row(Sheet sheet, int row) {
        return sheet.getCell(0, row).getContents() + "|" + sheet.getCell(1, row).getContents() + "|" + sheet.getCell(4, row).getContents();
    }

    @Test
    public void balancesByCurrencyColumnsAndNoDataForAnEmptyPeriod() {
        MainFrag activity = openScreen("كشف حساب").get();
        String html = statement(activity, 0, 0, "2025-12-31", "");
        assertTrue(html, html.contains("<tr><th>العملة</th><th>مدين</th><th>دائن</th><th>البيان</th></tr>"));
        assertTrue(html.contains("<td>ريال يمني</td><td>150,000</td><td>500,000</td><td>لكم "
                + AmountToWords.convert(350000)));

        click(dialogView(activity, "accountSheetDialog"), R.id.ivClose);
        assertEquals(null, statement(activity, 3, 1, "2020-01-01", ""));
        assertEquals("لم يتم العثور على بيانات", ShadowToast.getTextOfLatestToast());
    }
}
