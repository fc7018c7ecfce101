/*
 * Fetches one account's statement from a remote method call, shows it on screen and exports it as
 * a PDF or an Excel file. The request is built from the parameters given to newInstance. The reply
 * is parsed into BalanceSheet rows. On API 21 and 22 the rows are drawn as native TableRows, and
 * on other versions as a right-to-left HTML page in a WebView. reportType picks the column set,
 * and the same switch is repeated in the HTML, table, PDF and Excel writers, whose cell counts
 * follow the length of columnHeaders. The totalDebit, totalCredit and runningBalance fields are
 * shared by every pass, and each pass resets and re-accumulates them.
 */
package app.client.core.ui.dialog;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.ui.base.BaseDialogFragment;
import app.core.common.network.ApiClient;
import app.transfer.list.PdfFooterEvent;
import app.ui.base.DataView;

import app.picker.lib.file.chooser.FilePickerDialog;

import com.selbeto.EXC.App.SessionManager;
import com.selbeto.EXC.App.legacy.Aes256;
import com.selbeto.EXC.Entities.BalanceSheet;
import com.selbeto.EXC.Entities.MethodInfo;
import com.selbeto.EXC.UI.fragments.AccountFilterFragment;
import com.selbeto.EXC.Utilities.AmountToWords;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.Utilities.BalanceSheetUtils;
import com.selbeto.EXC.Utilities.DateUtils;
import com.selbeto.EXC.bin_yazid.R;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import data.local.prefs.PreferenceStore;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Instances come from newInstance, which stores the report type and request parameters directly in
 * fields rather than in an arguments bundle.
 */
public class AccountSheetFragment extends BaseDialogFragment implements DataView {

    /**
     * Both fonts are created by exportPdf from the bundled Tahoma file with Identity-H encoding.
     * addPdfCell and addPdfSpanCell read smallFont, so they only work once exportPdf has assigned
     * it.
     */
    private Font smallFont, boldFont;


    /**
     * Selects the column layout. Values 0 to 3 have branches in every writer. Any other value
     * gives an empty header list and rows with no cells.
     */
    private int reportType;
    /**
     * Rows parsed from the latest non-empty reply. They are replaced on each load and read again
     * by both exports.
     */
    private List<BalanceSheet> sheets;
    /**
     * Recreated by initHtmlHeaders, so each render starts a new page instead of appending to the
     * previous one.
     */
    private StringBuilder htmlBuilder;
    /**
     * The order of the entries sets the column order in the HTML, PDF and Excel headers. The
     * footer writers find their cells by matching these exact strings, so renaming a header moves
     * or drops footer values.
     */
    private ArrayList<String> columnHeaders;
    private ProgressBar progressBar;
    /**
     * Running sums over the rows. runningBalance is always totalCredit minus totalDebit, so it is
     * positive when credits exceed debits. For example, a debit total of 400 and a credit total of
     * 250 give -150.
     */
    double totalDebit = 0;
    double totalCredit = 0;
    double runningBalance = 0;
    /**
     * Line under the title naming the date range. It is built from the filter's static fields in
     * renderHtml and reused as a spanning row in the PDF.
     */
    private String periodLabel;
    /**
     * Kept in plain form. getServiceName encrypts a copy when needed, so a refresh starts again
     * from these values.
     */
    private Object[] requestParams;
    private TableLayout tableLayout;
    /**
     * Assigned in initListeners only when the device is not on API 21 or 22.
     */
    WebView webView;
    /**
     * Resources bound to Arabic and English configurations, so both languages' company strings
     * come from the same resource ids whatever the device locale is.
     */
    Resources englishResources, arabicResources;


    /**
     * Returns twelve strings that addPdfHeader lays out three per row. Each of the first three
     * rows holds the Arabic text, a blank middle cell and the English text, for the company name,
     * address and contact. The fourth row puts the title in the middle column. The localized
     * resources are fetched again on every call.
     */
    private ArrayList<String> buildCompanyHeader() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            arabicResources = BalanceSheetUtils.getLocalizedResources(getActivity(), new Locale("ar"));
            englishResources = BalanceSheetUtils.getLocalizedResources(getActivity(), new Locale("en"));

        }
        final ArrayList<String> companyHeader = new ArrayList<>();
        companyHeader.add(arabicResources.getString(R.string.company_name));
        companyHeader.add("");
        companyHeader.add(englishResources.getString(R.string.company_name));

        companyHeader.add(arabicResources.getString(R.string.company_addres));
        companyHeader.add("");
        companyHeader.add(englishResources.getString(R.string.company_addres));

        companyHeader.add(arabicResources.getString(R.string.company_contact));
        companyHeader.add("");
        companyHeader.add(englishResources.getString(R.string.company_contact));
        companyHeader.add("");
        companyHeader.add("كشف حساب");
        companyHeader.add("");
        return companyHeader;
    }


    /**
     * Resets the totals, rebuilds the headers and the page buffer, then writes the whole statement
     * into the WebView. The row accumulation follows the same rules as exportPdf, so the screen
     * and the PDF show the same balances.
     */
    private void renderHtml(List<BalanceSheet> sheets) {
        totalDebit = 0;
        totalCredit = 0;
        runningBalance = 0;
        initHtmlHeaders();
        // Maps the chosen period to a label that includes the dates from the filter. If the period
        // matches none of the four cases, periodLabel keeps whatever value it had before.
        switch (AccountFilterFragment.period) {
            case "حتى يوم":
                periodLabel = " حتى يوم " + AccountFilterFragment.fromDate;
                break;
            case "خلال يوم":
                periodLabel = " خلال  يوم " + AccountFilterFragment.fromDate;
                break;
            case "خلال شهر":
                periodLabel = " خلال شهر " + DateUtils.formatMonth(DateUtils.parseDate(AccountFilterFragment.fromDate));
                break;
            case "خلال الفترة من":
                periodLabel = " خلال الفترة من " + AccountFilterFragment.fromDate
                        + "إلى : " + AccountFilterFragment.toDate;
                break;
        }
        // The inline CSS centres and bolds every cell. The viewport's initial-scale of 0.4 opens
        // the page zoomed out so a wide table fits, and the table-striped style comes from the
        // stylesheet in the app assets. periodLabel is escaped because it includes filter text.
        htmlBuilder.append("<!DOCTYPE html>" + "<html dir=\"rtl\" lang='ar'> " +
                "<header><style> .table td{text-align : center;  font-size:medium ; font-weight:bold}" +
                ".table th{text-align : center;  font-size:medium ; font-weight:bold}</style>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=0.4\" charset=\"UTF-8\">\n" +
                "<link rel=\"stylesheet\" href=\"file:///android_asset/bootstrap.min.css\"></header>" +
                "<body> <center><h3> كشف حساب </h3></center> \n" +
                "<h4 style='text-align:right'>"
                + escapeHtml(periodLabel) + "</h4>" +
                "<table  class=\"table table-striped\"><thead class='thead-dark'>" +
                "<tr>");
        // Header text is appended without escaping. The headers are constant strings set in
        // initHtmlHeaders.
        for (int i = 0; i < columnHeaders.size(); i++) {
            htmlBuilder.append("<th>" + columnHeaders.get(i) + "</th>");
        }
        htmlBuilder.append("</tr>");
        htmlBuilder.append("</thead>");
        htmlBuilder.append("<tbody>");
        // Type 1 groups rows. A row whose notes and document name are both empty is written as-is
        // and followed by a balance row for the rows before it, and its own amounts are not added
        // to the totals. For example, debit 100 and then credit 250, followed by such a row, give
        // a balance of 150. That 150 is shown under دائن with the لكم wording, and the next group
        // starts again from zero.
        if (reportType == 1) {
            for (int i = 0; i < sheets.size(); i++) {
                BalanceSheet balanceSheet = sheets.get(i);
                if (balanceSheet.getNotes().isEmpty() && balanceSheet.getDocumentName().isEmpty()) {
                    appendHtmlRow(reportType, balanceSheet);
                    // The current totals are passed as arguments and appendHtmlBalanceRow then
                    // zeroes the fields, which is what restarts the count for the next group.
                    appendHtmlBalanceRow(totalDebit, totalCredit, runningBalance);
                } else {
                    totalDebit += balanceSheet.getMadeen();
                    totalCredit += balanceSheet.getDain();
                    runningBalance = totalCredit - totalDebit;
                    appendHtmlRow(reportType, balanceSheet);

                }
            }
        } else {
            // Every other type adds each row to the totals, so the final values cover the whole
            // list.
            for (int i = 0; i < sheets.size(); i++) {
                BalanceSheet balanceSheet = sheets.get(i);
                totalDebit += balanceSheet.getMadeen();
                totalCredit += balanceSheet.getDain();
                runningBalance = totalCredit - totalDebit;
                appendHtmlRow(reportType, balanceSheet);
            }
        }

        // Only type 3 gets the two closing rows with grand totals and the final balance.
        if (reportType == 3)
            appendHtmlTotalRow(totalDebit, totalCredit, runningBalance);

        htmlBuilder.append("</tbody>");
        htmlBuilder.append("</table>");
        htmlBuilder.append("</body></html>");
        // Both calls load the page as UTF-8 HTML without a base URL. Below API 23 loadData is
        // used, and from API 23 on loadDataWithBaseURL is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            webView.loadData(htmlBuilder.toString(), "text/html; charset=utf-8", null);
        } else {
            webView.loadDataWithBaseURL(null, htmlBuilder.toString(), "text/html", "UTF-8", null);
        }
    }

    /**
     * Adds exactly one cell for each header of the given type (4, 7, 9 or 8). PdfPTable wraps
     * cells into rows by count, so any extra or missing cell shifts every later row.
     */
    private void addPdfRow(BalanceSheet balanceSheet, PdfPTable table, int reportType) {
        switch (reportType) {
            case 0:
                for (int i = 0; i < 4; i++) {
                    switch (i) {
                        case 0:
                            addPdfCell(table, balanceSheet.getCurrencyName());
                            break;
                        case 1:
                            addPdfCell(table, formatAmount(balanceSheet.getMadeen()));
                            break;
                        case 2:
                            addPdfCell(table, formatAmount(balanceSheet.getDain()));
                            break;
                        case 3:
                            // The difference stays a double, so the fraction is passed to
                            // AmountToWords, as in the HTML row.
                            final double finalValue = balanceSheet.getDain() - balanceSheet.getMadeen();
                            if (finalValue > 0) {
                                addPdfCell(table, "لكم " + AmountToWords.convert(finalValue) + " " + balanceSheet.getCurrencyName());
                            } else {
                                addPdfCell(table, "عليكم " + AmountToWords.convert(Math.abs(finalValue)) + " " + balanceSheet.getCurrencyName());
                            }


                            break;
                    }

                }
                break;
            case 1:
                for (int i = 0; i < 7; i++) {
                    switch (i) {
                        case 0:
                            addPdfCell(table, formatAmount(balanceSheet.getMadeen()));
                            break;
                        case 1:
                            addPdfCell(table, formatAmount(balanceSheet.getDain()));
                            break;
                        case 2:
                            // String.valueOf turns a null name into the text "null" instead of
                            // throwing.
                            addPdfCell(table, String.valueOf(balanceSheet.getCurrencyName()));
                            break;
                        case 3:
                            addPdfCell(table, balanceSheet.getTheDate());
                            break;
                        case 4:
                            addPdfCell(table, String.valueOf(balanceSheet.getDocumentName()));
                            break;
                        case 5:
                            addPdfCell(table, String.valueOf(balanceSheet.getRECORDNUMBER()));
                            break;
                        case 6:
                            addPdfCell(table, balanceSheet.getNotes());
                            break;
                    }
                }
                break;
            // The eight amounts come in debit and credit pairs per currency, in the same order as
            // the type 2 headers, followed by the notes.
            case 2:
                addPdfCell(table, formatAmount(balanceSheet.getYemenyM()));
                addPdfCell(table, formatAmount(balanceSheet.getYemenyD()));
                addPdfCell(table, formatAmount(balanceSheet.getSoodyM()));
                addPdfCell(table, formatAmount(balanceSheet.getSoodyD()));
                addPdfCell(table, formatAmount(balanceSheet.getDolarM()));
                addPdfCell(table, formatAmount(balanceSheet.getDolarD()));
                addPdfCell(table, formatAmount(balanceSheet.getDrhmM()));
                addPdfCell(table, formatAmount(balanceSheet.getDrhmD()));
                addPdfCell(table, balanceSheet.getNotes());

                break;
            // Type 3 prints the row's own balance and state next to its debit and credit. It does
            // not print the running sum kept in the fields.
            case 3:
                for (int i = 0; i < 8; i++) {
                    switch (i) {
                        case 0:
                            addPdfCell(table, formatAmount((balanceSheet.getMadeen())));
                            break;
                        case 1:
                            addPdfCell(table, formatAmount((balanceSheet.getDain())));

                            break;
                        case 2:
                            addPdfCell(table, formatAmount((balanceSheet.getBalance())));

                            break;
                        case 3:
                            addPdfCell(table, (balanceSheet.getState()));
                            break;
                        case 4:
                            addPdfCell(table, balanceSheet.getTheDate());
                            break;
                        case 5:
                            addPdfCell(table, balanceSheet.getDocumentName());
                            break;
                        case 6:
                            addPdfCell(table, String.valueOf (balanceSheet.getRECORDNUMBER()));
                            break;
                        case 7:
                            addPdfCell(table, balanceSheet.getNotes());
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Native path for API 21 and 22. Every row is added to the totals, with no type 1 grouping,
     * and BalanceSheetUtils.populateRow fills the row's cells. initHtmlHeaders is called here so
     * that columnHeaders holds the list the footer and the exports rely on.
     */
    private void renderTableRows(List<BalanceSheet> sheets) {
        totalDebit = 0;
        totalCredit = 0;
        runningBalance = 0;
        initHtmlHeaders();
        for (int i = 0; i < sheets.size(); i++) {
            // Rows are appended after the header row that buildTableHeader placed in tableLayout.
            // A refresh clears the table through buildTableHeader before fetching again.
            TableRow row = new TableRow(getActivity());
            row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));
            row.setBackgroundResource(R.drawable.table_row_style);

            BalanceSheet sheet = sheets.get(i);
            totalDebit += sheet.getMadeen();
            totalCredit += sheet.getDain();
            runningBalance = totalCredit - totalDebit;
            BalanceSheetUtils.populateRow(getActivity(), reportType, sheet, row);
            tableLayout.addView(row);
        }
        // As in the HTML path, only type 3 gets the totals and balance footer.
        if (reportType == 3) {
            buildTableFooter(totalDebit, totalCredit, runningBalance);
        }
    }

    /**
     * Writes one record as text Label cells on the given row, with the columns numbered from 0 in
     * header order. Amounts are stored as formatted text, for example "1,234.5", not as numbers.
     * The caller passes the list index plus one because row 0 holds the headers.
     */
    private void fillExcelRow(BalanceSheet balanceSheet, WritableSheet excelSheet, int reportType, int index) throws WriteException {
        switch (reportType) {
            case 0:
                for (int i = 0; i < 4; i++) {

                    switch (i) {
                        case 0:
                            excelSheet.addCell(new Label(i, index, balanceSheet.getCurrencyName()));
                            break;
                        case 1:
                            excelSheet.addCell(new Label(i, index, formatAmount(balanceSheet.getMadeen())));
                            break;
                        case 2:
                            excelSheet.addCell(new Label(i, index, formatAmount(balanceSheet.getDain())));
                            break;
                        case 3:
                            // Type 0 writes the notes in its last column. The PDF and HTML writers
                            // put the balance in words there.
                            excelSheet.addCell(new Label(i, index, balanceSheet.getNotes()));
                            break;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < 7; i++) {
                    switch (i) {
                        case 0:
                            excelSheet.addCell(new Label(i, index, formatAmount(balanceSheet.getMadeen())));
                            break;
                        case 1:
                            excelSheet.addCell(new Label(i, index, formatAmount(balanceSheet.getDain())));
                            break;
                        case 2:
                            excelSheet.addCell(new Label(i, index, String.valueOf(balanceSheet.getCurrencyName())));

                            break;
                        case 3:
                            excelSheet.addCell(new Label(i, index, balanceSheet.getTheDate()));
                            break;
                        case 4:
                            excelSheet.addCell(new Label(i, index, String.valueOf(balanceSheet.getDocumentName())));
                            break;
                        case 5:
                            excelSheet.addCell(new Label(i, index, String.valueOf(balanceSheet.getRECORDNUMBER())));
                            break;
                        case 6:
                            excelSheet.addCell(new Label(i, index, String.valueOf(balanceSheet.getNotes())));
                            break;
                    }
                }
                break;
            case 2:
                excelSheet.addCell(new Label(0, index, formatAmount(balanceSheet.getYemenyM())));
                excelSheet.addCell(new Label(1, index, formatAmount(balanceSheet.getYemenyD())));
                excelSheet.addCell(new Label(2, index, formatAmount(balanceSheet.getSoodyM())));
                excelSheet.addCell(new Label(3, index, formatAmount(balanceSheet.getSoodyD())));
                excelSheet.addCell(new Label(4, index, formatAmount(balanceSheet.getDolarM())));
                excelSheet.addCell(new Label(5, index, formatAmount(balanceSheet.getDolarD())));
                excelSheet.addCell(new Label(6, index, formatAmount(balanceSheet.getDrhmM())));
                excelSheet.addCell(new Label(7, index, formatAmount(balanceSheet.getDrhmD())));
                excelSheet.addCell(new Label(8, index, balanceSheet.getNotes()));

                break;
            case 3:
                for (int i = 0; i < 8; i++) {
                    switch (i) {
                        case 0:
                            excelSheet.addCell(new Label(i, index, formatAmount(balanceSheet.getMadeen())));
                            break;
                        case 1:
                            excelSheet.addCell(new Label(i, index, formatAmount(balanceSheet.getDain())));
                            break;
                        case 2:
                            // The balance is written through String.valueOf, not formatAmount. So
                            // 1234.5 appears as "1234.5", not "1,234.5".
                            excelSheet.addCell(new Label(i, index, String.valueOf(balanceSheet.getBalance())));
                            break;
                        case 3:
                            excelSheet.addCell(new Label(i, index, String.valueOf(balanceSheet.getState())));
                            break;
                        case 4:
                            excelSheet.addCell(new Label(i, index, balanceSheet.getTheDate()));
                            break;
                        case 5:
                            excelSheet.addCell(new Label(i, index, String.valueOf(balanceSheet.getDocumentName())));
                            break;
                        case 6:
                            excelSheet.addCell(new Label(i, index, String.valueOf(balanceSheet.getRECORDNUMBER())));
                            break;
                        case 7:
                            excelSheet.addCell(new Label(i, index, String.valueOf(balanceSheet.getNotes())));
                            break;
                    }
                }
                break;
        }
    }


    /**
     * Returns null when items is null, so callers must check the result before showing it. The
     * parameters are later sent as the argument list of the remote method.
     */
    public static AccountSheetFragment newInstance(int reportType, Object[] items) {
        AccountSheetFragment f = new AccountSheetFragment();
        if (items == null)
            return null;
        f.requestParams = items;
        f.reportType = reportType;
        return f;
    }


    private void loadSheets(String data) {
        // Parsing depends on reportType, so the type must be set before the first reply arrives.
        sheets = BalanceSheetUtils.parseBalanceSheets(data, reportType);
        // An empty result renders nothing and leaves the current view as it is.
        if (this.sheets.size() > 0) {
            // This version check must agree with getLayoutId and initListeners. Only the API 21
            // and 22 layout has the table, and only the other layout has the WebView.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                renderTableRows(sheets);
            } else{
                renderHtml(sheets);
            }

        }
    }


    /**
     * Resets the page buffer and the header list for the current type. Type 3 ends with 8 columns,
     * type 0 with 4, type 1 with 7 and type 2 with 9, which match the cell counts of every row
     * writer. Any other type leaves the list empty.
     */
    private void initHtmlHeaders() {
        htmlBuilder = new StringBuilder();
        columnHeaders = new ArrayList<>();
        if (reportType == 3) {
            columnHeaders.add("مدين");
            columnHeaders.add("دائن");
            columnHeaders.add("الرصيد");
            columnHeaders.add("حالته");
            columnHeaders.add("التاريخ");
            columnHeaders.add("المستند");
            columnHeaders.add("رقم المستند");
        } else if (reportType == 0) {
            columnHeaders.add("العملة");
            columnHeaders.add("مدين");
            columnHeaders.add("دائن");
        } else if (reportType == 1) {
            columnHeaders.add("مدين");
            columnHeaders.add("دائن");
            columnHeaders.add("العملة");
            columnHeaders.add("التاريخ");
            columnHeaders.add("المستند");
            columnHeaders.add("رقم المستند");
        } else if (reportType == 2) {
                    columnHeaders.add("يمني مدين");
                    columnHeaders.add("يمني دائن");
                    columnHeaders.add("سعودي مدين");
                    columnHeaders.add("سعودي دائن");
                    columnHeaders.add("دولار مدين");
                    columnHeaders.add("دولار دائن");
                    columnHeaders.add("درهم مدين");
                    columnHeaders.add("درهم دائن");
                    columnHeaders.add("الملاحظات");
                    // Type 2 returns before the shared tail because its last column is already the
                    // notes.
                    return;
        } else {
            return;
        }
        // Types 0, 1 and 3 end with the statement column. The footers use that column for the
        // balance in words.
        columnHeaders.add("البيان");
    }

    /**
     * Clears the table and adds a styled header row for the native layout. The list built here can
     * differ from initHtmlHeaders (type 0 ends with الملاحظات there), and renderTableRows replaces
     * it with the initHtmlHeaders list before the footer or any export reads it.
     */
    private void buildTableHeader() {
        tableLayout.removeAllViews();
        columnHeaders = new ArrayList<>();

        switch (reportType) {
            case 3:
                columnHeaders.add("مدين");
                columnHeaders.add("دائن");
                columnHeaders.add("الرصيد");
                columnHeaders.add("حالته");
                columnHeaders.add("التاريخ");
                columnHeaders.add("المستند");
                columnHeaders.add("رقم المستند");
                columnHeaders.add("البيان");


                break;
            case 1:
                columnHeaders.add("مدين");
                columnHeaders.add("دائن");
                columnHeaders.add("العملة");
                columnHeaders.add("التاريخ");
                columnHeaders.add("المستند");
                columnHeaders.add("رقم المستند");
                columnHeaders.add("البيان");
                break;
            case 0:
                columnHeaders.add("العملة");
                columnHeaders.add("مدين");
                columnHeaders.add("دائن");
                columnHeaders.add("الملاحظات");
                break;
            case 2:
                columnHeaders.add("يمني مدين");
                columnHeaders.add("يمني دائن");
                columnHeaders.add("سعودي مدين");
                columnHeaders.add("سعودي دائن");
                columnHeaders.add("دولار مدين");
                columnHeaders.add("دولار دائن");
                columnHeaders.add("درهم مدين");
                columnHeaders.add("درهم دائن");
                columnHeaders.add("الملاحظات");

                break;
        }

        TableRow tableRow = new TableRow(getActivity());
        for (String column : columnHeaders) {
            TextView header = new TextView(getActivity());
            header.setTypeface(Typeface.SERIF, Typeface.BOLD);
            // Padding is given in pixels, so the header cells look larger or smaller depending on
            // screen density.
            header.setPadding(50, 20, 50, 20);
            header.setBackgroundResource(R.drawable.table_header_style);
            header.setTextColor(Color.WHITE);
            header.setText(column);
            header.setGravity(Gravity.CENTER);
            tableRow.addView(header);

        }

        tableLayout.addView(tableRow);
    }

    /**
     * From API 23 on, checks the write-storage permission. If it is already granted, the export
     * runs at once: type 1 is the PDF and anything else is Excel. Otherwise a request is made,
     * with the export type as its request code.
     */
    private void requestStoragePermission(final int exportType) {
        boolean granted = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!granted) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The result comes back in onRequestPermissionsResult with the export type as its
            // request code. The export does not run from this call.
            ActivityCompat.requestPermissions(getActivity(), perms, exportType);
        } else {
            if (exportType == 1) exportPdf();
            else exportExcel();
        }
    }

    /**
     * Appends two rows to the page. The first holds the debit and credit totals, with الإجمالي
     * under the date column. The second shows the balance. For example, a debit total of 400 and a
     * credit total of 250 give -150. That puts "-150" under مدين, "0.0" under دائن, and عليكم with
     * 150 in words under البيان.
     */
    private void appendHtmlTotalRow(double totalDebit, double totalCredit, double runningBalance) {
        // TOTAL ROW
        htmlBuilder.append("<tr>");
        for (String column : columnHeaders) {
            if (column.equals("مدين")) {
                htmlBuilder.append("<td >" + formatAmount(totalDebit) + "</td>");
            } else if (column.equals("دائن")) {
                htmlBuilder.append("<td >" + formatAmount(totalCredit) + "</td>");
            } else if (column.equals("التاريخ")) {
                htmlBuilder.append("<td >الإجمالي</td>");
            } else {
                htmlBuilder.append("<td> </td>");

            }
        }
        htmlBuilder.append("</tr>");

        // BALANCE ROW
        htmlBuilder.append("<tr>");
        for (String column : columnHeaders) {
            if (column.equals("مدين")) {
                // formatAmount keeps the minus sign, so a debit balance is shown as a negative
                // number.
                if (runningBalance < 0) {

                    htmlBuilder.append("<td >" + formatAmount(runningBalance) + "</td>");
                } else {
                    htmlBuilder.append("<td> 0.0</td>");
                }


            } else if (column.equals("دائن")) {
                if (runningBalance > 0) {
                    htmlBuilder.append("<td >" + formatAmount(runningBalance) + "</td>");

                } else {
                    htmlBuilder.append("<td> 0.0</td>");
                }

            } else if (column.equals("التاريخ")) {
                htmlBuilder.append("<td >الرصيد</td>");
            } else if (column.equals("البيان")) {
                // A balance of exactly zero falls into the عليكم branch, with zero in words.
                if (runningBalance > 0) {

                    htmlBuilder.append("<td> " + "لكم  " + AmountToWords.convert(Math.abs(runningBalance)) + "</td>");
                } else {
                    htmlBuilder.append("<td> " + "عليكم  " + AmountToWords.convert(Math.abs(runningBalance)) + "</td>");
                }
            } else {
                htmlBuilder.append("<td></td>");

            }
        }
        htmlBuilder.append("</tr>");
    }


    /**
     * Builds a totals row and a balance row for the native table. The label column depends on the
     * type: العملة for type 1, and التاريخ for types 2 and 3. Columns with no matching header
     * still get an empty cell, so both rows keep one cell per column.
     */
    private void buildTableFooter(double totalDebit, double totalCredit, double runningBalance) {
        TableRow tableRow = null, balanceRow = null;
        if (reportType == 1) {
            tableRow = new TableRow(getActivity());
            for (String column : columnHeaders) {
                TextView header = new TextView(getActivity());
                header.setTypeface(null, Typeface.BOLD);
                header.setPadding(60, 30, 60, 30);
                header.setGravity(Gravity.CENTER);
                header.setBackgroundResource(R.drawable.table_footer_style);
                header.setTextColor(Color.WHITE);
                if (column.equals("مدين")) {
                    header.setText(formatAmount(totalDebit));
                } else if (column.equals("دائن")) {
                    header.setText(formatAmount(totalCredit));
                } else if (column.equals("العملة")) {
                    header.setText("الإجمالي");
                }
                tableRow.addView(header);

            }

            balanceRow = new TableRow(getActivity());
            for (String column : columnHeaders) {
                TextView header = new TextView(getActivity());
                header.setTypeface(null, Typeface.BOLD);
                header.setPadding(60, 30, 60, 30);
                header.setGravity(Gravity.CENTER);
                header.setBackgroundResource(R.drawable.table_footer_style);

                header.setTextColor(Color.WHITE);
                if (column.equals("مدين")) {
                    // A zero balance leaves both amount cells blank in this row. The HTML and PDF
                    // footers print a zero instead.
                    if (runningBalance < 0) {
                        header.setText(formatAmount(runningBalance));
                    }
                } else if (column.equals("دائن")) {
                    if (runningBalance > 0) {
                        header.setText(formatAmount(runningBalance));
                    }
                } else if (column.equals("العملة")) {

                    header.setText("الرصيد");
                }
                balanceRow.addView(header);

            }
        }

        if (reportType == 3) {

            tableRow = new TableRow(getActivity());
            for (String column : columnHeaders) {
                TextView header = new TextView(getActivity());
                header.setTypeface(null, Typeface.BOLD);
                header.setPadding(60, 30, 60, 30);
                header.setGravity(Gravity.CENTER);
                header.setBackgroundResource(R.drawable.table_footer_style);
                header.setTextColor(Color.WHITE);
                if (column.equals("مدين")) {
                    header.setText(formatAmount(totalDebit));
                } else if (column.equals("دائن")) {
                    header.setText(formatAmount(totalCredit));
                } else if (column.equals("التاريخ")) {
                    header.setText("الإجمالي");
                }
                tableRow.addView(header);

            }

            balanceRow = new TableRow(getActivity());
            for (String column : columnHeaders) {
                TextView header = new TextView(getActivity());
                header.setTypeface(null, Typeface.BOLD);
                header.setPadding(60, 30, 60, 30);
                header.setGravity(Gravity.CENTER);
                header.setBackgroundResource(R.drawable.table_footer_style);

                header.setTextColor(Color.WHITE);
                if (column.equals("مدين")) {
                    if (runningBalance < 0) {
                        header.setText(formatAmount(runningBalance));
                    }
                } else if (column.equals("دائن")) {
                    if (runningBalance > 0) {
                        header.setText(formatAmount(runningBalance));
                    }
                } else if (column.equals("التاريخ")) {

                    header.setText("الرصيد");
                }
                balanceRow.addView(header);

            }
        }
        if (reportType == 2) {

            tableRow = new TableRow(getActivity());
            for (String column : columnHeaders) {
                TextView header = new TextView(getActivity());
                header.setTypeface(null, Typeface.BOLD);
                header.setPadding(60, 30, 60, 30);
                header.setGravity(Gravity.CENTER);
                header.setBackgroundResource(R.drawable.table_footer_style);
                header.setTextColor(Color.WHITE);
                if (column.equals("مدين")) {
                    header.setText(formatAmount(totalDebit));
                } else if (column.equals("دائن")) {
                    header.setText(formatAmount(totalCredit));
                } else if (column.equals("التاريخ")) {
                    header.setText("الإجمالي");
                }
                tableRow.addView(header);

            }

            balanceRow = new TableRow(getActivity());
            for (String column : columnHeaders) {
                TextView header = new TextView(getActivity());
                header.setTypeface(null, Typeface.BOLD);
                header.setPadding(60, 30, 60, 30);
                header.setGravity(Gravity.CENTER);
                header.setBackgroundResource(R.drawable.table_footer_style);

                header.setTextColor(Color.WHITE);
                if (column.equals("مدين")) {
                    if (runningBalance < 0) {
                        header.setText(formatAmount(runningBalance));
                    }
                } else if (column.equals("دائن")) {
                    if (runningBalance > 0) {
                        header.setText(formatAmount(runningBalance));
                    }
                } else if (column.equals("التاريخ")) {

                    header.setText("الرصيد");
                }
                balanceRow.addView(header);

            }
        }

        // Both rows are added only after the branches, so each type's rows are built before
        // anything is attached to the table.
        tableLayout.addView(tableRow);
        tableLayout.addView(balanceRow);
    }


    /**
     * Writes the same balance row as the second row of appendHtmlTotalRow, then zeroes the shared
     * totals. The arguments are copies made before the reset, so the row shows the values from
     * before it.
     */
    private void appendHtmlBalanceRow(double totalDebit, double totalCredit, double runningBalance) {
        // BALANCE ROW
        htmlBuilder.append("<tr>");
        for (String column : columnHeaders) {
            if (column.equals("مدين")) {
                if (runningBalance < 0) {

                    htmlBuilder.append("<td >" + formatAmount(runningBalance) + "</td>");
                } else {
                    htmlBuilder.append("<td>0.0</td>");

                }

            } else if (column.equals("دائن")) {
                if (runningBalance > 0) {
                    htmlBuilder.append("<td >" + formatAmount(runningBalance) + "</td>");

                } else {
                    htmlBuilder.append("<td>0.0</td>");

                }

            } else if (column.equals("التاريخ")) {
                htmlBuilder.append("<td >الرصيد</td>");
            } else if (column.equals("البيان")) {
                if (runningBalance > 0) {

                    htmlBuilder.append("<td> " + "لكم  " + AmountToWords.convert(Math.abs(runningBalance)) + "</td>");
                } else {
                    htmlBuilder.append("<td> " + "عليكم  " + AmountToWords.convert(Math.abs(runningBalance)) + "</td>");
                }
            } else {
                htmlBuilder.append("<td></td>");

            }
        }
        htmlBuilder.append("</tr>");

        // Zeroing the fields here starts the next type 1 group from nothing. Callers that need the
        // totals after this call must read them before it.
        this.totalDebit = 0;
        this.totalCredit = 0;
        this.runningBalance = 0;
    }

    /**
     * Decodes the drawable, stretches it to 1000 by 1000 pixels whatever its aspect ratio, and
     * re-encodes it as PNG, for which the quality argument is ignored. scalePercent(3) draws it at
     * about 30 by 30 points unless a caller rescales it. It returns null if iText cannot read the
     * bytes.
     */
    private Image createLogoImage() {
        Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.background);
        Bitmap scaled = Bitmap.createScaledBitmap(original, 1000, 1000, true);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bitmapData = stream.toByteArray();
        Image companyLogo = null;
        try {
            companyLogo = Image.getInstance(bitmapData);
            companyLogo.scalePercent(3f);
            companyLogo.setAlignment(Element.ALIGN_CENTER);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return companyLogo;
    }

    /**
     * Adds a borderless three-column table, centred and right-to-left, holding the company header
     * lines. The twelve strings fill four rows of three cells each.
     */
    private void addPdfHeader(Document document, Font boldFont) throws DocumentException {
        PdfPTable headerTable = new PdfPTable(3);
        headerTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        headerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        headerTable.setTotalWidth(PageSize.A4.getWidth());
        headerTable.setWidthPercentage(100.0f);
        // Each call to buildCompanyHeader builds a new list and reloads the resources, so this
        // loop rebuilds it for the size check and again for every get.
        for (int i = 0; i < buildCompanyHeader().size(); i++) {
            final PdfPCell cell = new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            Paragraph mParagraph;
            // A cell whose text is "image" is replaced by the logo, drawn at 70 by 70 points and
            // spanning three rows.
            if (buildCompanyHeader().get(i).equals("image")) {
                final Image companyLogo = createLogoImage();
                companyLogo.scaleAbsolute(70f, 70f);
                Chunk c = new Chunk(companyLogo, 1, -10);
                mParagraph = new Paragraph(c);
                cell.setRowspan(3);

            } else {
                mParagraph = new Paragraph(buildCompanyHeader().get(i), boldFont);
            }
            mParagraph.setAlignment(Element.ALIGN_CENTER);
            cell.addElement(mParagraph);
            headerTable.addCell(cell);
        }
        document.add(headerTable);
    }

    /**
     * Adds one body cell in smallFont. Right-to-left run direction is what makes iText lay out
     * Arabic text in table cells, so every Arabic cell sets it.
     */
    private void addPdfCell(PdfPTable pdfTable, String value) {
        PdfPCell cell = new PdfPCell(new Phrase(value, smallFont));
        cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        cell.setPadding(5.0f);
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfTable.addCell(cell);
    }

    /**
     * Same as addPdfCell, but the cell covers colSpan columns. Spanning rows pass the full column
     * count so that each one takes a whole table row.
     */
    private void addPdfSpanCell(PdfPTable pdfTable, String value, int colSpan) {
        PdfPCell cell = new PdfPCell(new Phrase(value, smallFont));
        cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        cell.setColspan(colSpan);
        cell.setPadding(5.0f);
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfTable.addCell(cell);
    }

    /**
     * Adds a gray header cell. The white colour is set on the font object passed in, which is the
     * shared boldFont. That object therefore stays white for every later use after the first
     * header cell.
     */
    private void addPdfHeaderCell(PdfPTable pdfTable, String value, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase(value, font));
        cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        cell.setPadding(5.0f);
        cell.setBackgroundColor(new BaseColor(Color.GRAY));
        font.setColor(new BaseColor(Color.WHITE));
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfTable.addCell(cell);
    }

    /**
     * Opens a directory picker. After a directory is picked, it writes the header row, one row per
     * record, and the type 3 footer to a new .xls file there. It then opens the file with an
     * ACTION_VIEW intent. Any exception inside the listener is shown as a toast with its message.
     */
    private void exportExcel() {

        final FilePickerDialog fileChooseDialog = new FilePickerDialog(getContext(), R.style.AppTheme);
        fileChooseDialog.setFilter(true, false);
        fileChooseDialog.setOptionsEnabled(true);
        fileChooseDialog.setOnFileSelectedListener(new FilePickerDialog.OnFileSelectedListener() {
            @Override
            public void onFileSelected(final String directoryPath, final File path) {
                try {
                    final Date date = new Date();
                    // The pattern is month, day, year, then minutes. There is no hour, so exports
                    // made at the same minute of different hours on the same day get the same
                    // name.
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("MM_dd_yyyy_mm", new Locale("EN"));
                    String currentDate = dateFormat.format(date);

                    final File file = new File(directoryPath, currentDate + ".xls");
                    final WorkbookSettings workbookSettings = new WorkbookSettings();
                    workbookSettings.setLocale(new Locale("ar", "EN"));
                    WritableWorkbook workbook = null;
                    try {
                        workbook = Workbook.createWorkbook(file, workbookSettings);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The sheet uses the statement title as its name and is placed at index 0.
                    final WritableSheet excelSheet = workbook.createSheet("كشف حساب", 0);
                    /*
                    * write headers into sheet first row
                    * */
                    int col = 0;
                    // Row 0 gets one header per column, in the same order fillExcelRow uses for
                    // its cells.
                    for (String header : columnHeaders) {
                        try {
                            excelSheet.addCell(new Label(col, 0, header));
                        } catch (WriteException e) {
                            e.printStackTrace();
                        }
                        col++;
                    }
                /*
                 * filling rows
                 */
                    for (int i = 0; i < sheets.size(); i++) {
                        final BalanceSheet balanceSheet = sheets.get(i);
                        try {
                            // The sheet row is the list index plus one, because row 0 holds the
                            // headers.
                            fillExcelRow(balanceSheet, excelSheet, reportType, i + 1);
                        } catch (WriteException e) {
                            e.printStackTrace();
                        }
                    }

                    // The footer uses the totals left in the fields by the last render or PDF
                    // export. Nothing in this method recomputes them.
                    if (reportType == 3)
                        writeExcelFooter(excelSheet, totalDebit, totalCredit, runningBalance);

                    try {
                        // write must come before close, because close finishes the file and the
                        // workbook cannot be written after that.
                        workbook.write();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        workbook.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (WriteException e) {
                        e.printStackTrace();
                    }
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The authority is the package name plus ".provider". It must match a
                    // FileProvider that covers the chosen directory, or getUriForFile throws and
                    // the catch below shows the message.
                    intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file), "application/xls");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);


                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        fileChooseDialog.setStringResources(R.string.title_choose_file, R.string.title_choose, R.string.cancel);
        fileChooseDialog.setOptionStrings(getResources().getString(R.string.title_createDirectory),
                getResources().getString(R.string.title_deleteDirectory), getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
        fileChooseDialog.build();
        fileChooseDialog.show();
    }


    /**
     * Builds the PDF in the app's external Documents folder and opens it. The steps run in order:
     * company header, logo, three spanning lines, column headers, rows with the same accumulation
     * rules as renderHtml, and the type 3 footer. Any failure is shown as a toast.
     */
    private void exportPdf() {
        // create a page
        Document document = new Document(PageSize.A4, 0, 0, 5, 5);

        // The totals are recomputed from zero here, so the PDF does not depend on what an earlier
        // render left in the fields.
        totalCredit = 0;
        totalDebit = 0;
        runningBalance = 0;
        try {
            ContextWrapper contextWrapper = new ContextWrapper(getActivity());
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM_dd_yyyy_mm_ss", new Locale("EN"));

            // The file goes into the app-specific external Documents folder, which the
            // FileProvider URI below must cover.
            final File dir = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            String currentDate = dateFormat.format(date);
            // The name is the statement title followed by month, day, year, minutes and seconds.
            File file = new File(dir, "كشف حساب" + currentDate + ".pdf");
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            // The page event is registered before document.open so that it is in place from the
            // first page.
            writer.setPageEvent(new PdfFooterEvent());
            document.open();
            // The font is embedded with Identity-H encoding so that Arabic glyphs appear whatever
            // fonts the viewer has. smallFont is used for body cells and boldFont for headers.
            smallFont = new Font(BaseFont.createFont("assets/fonts/tahoma.ttf", BaseFont.IDENTITY_H, true), 9, Font.NORMAL, BaseColor.BLACK);
            boldFont = new Font(BaseFont.createFont("assets/fonts/tahoma.ttf", BaseFont.IDENTITY_H, true), 11, Font.BOLD, BaseColor.BLACK);
            addPdfHeader(document, boldFont);
            final Image companyLogo = createLogoImage();
            companyLogo.scaleAbsolute(100f, 70f);
            // A4 is about 595 by 842 points with the origin at the bottom left. So the 100 by 70
            // logo placed at (250, 770) sits roughly centred at the top edge, over the company
            // header.
            companyLogo.setAbsolutePosition(250, 770);
            companyLogo.setAlignment(Element.ALIGN_CENTER);
            writer.getDirectContent().addImage(companyLogo);
            // The column count comes from columnHeaders, so every row writer must add exactly that
            // many cells per row.
            PdfPTable table = new PdfPTable(columnHeaders.size());
            table.setWidthPercentage(90F);
            table.setSpacingAfter(100f);
            // The relative widths are normalised by their sum. For type 1, 25 out of 94 gives the
            // first column about 27% of the table's 90% page width. The array length must equal
            // the column count, 7 for type 1 and 8 for type 3. Other types get equal widths.
            if (reportType == 1) {
                table.setWidths(new int[]{25, 10, 10, 15, 10, 12, 12});
            } else if (reportType == 3) {
                table.setWidths(new int[]{25, 10, 10, 15, 8, 12, 12, 12});
            }
            table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

            String accountName = "";
            // The stored account name is decrypted first when the encrypted-version flag is set,
            // which matches the encryption getServiceName applies to the request.
            if (PreferenceStore.getInstance(getActivity()).getBoolean("IsVersionEncrypted", false))
                accountName = "الحساب  : " + Aes256.decrypt(PreferenceStore.getInstance(getActivity()).getString("AccountName"));
            else accountName = "الحساب  : " + PreferenceStore.getInstance(getActivity()).getString("AccountName");
            /*
             * PDF TABLE HEADER
             * */
            addPdfSpanCell(table, accountName, columnHeaders.size());
            // The three spanning lines above the headers each cover every column: the account
            // name, the filter's currency and the period label.
            addPdfSpanCell(table, "نوع العملة : " + AccountFilterFragment.currency, columnHeaders.size());
            // periodLabel is whatever renderHtml last computed. The PDF shows the period of the
            // last on-screen render.
            addPdfSpanCell(table, periodLabel, columnHeaders.size());
            for (String header : columnHeaders) {
                addPdfHeaderCell(table, header, boldFont);
            }
            /*
             * PDF TABLE ROWS
             * */
            if (reportType == 1)

            {
                for (int i = 0; i < sheets.size(); i++) {
                    final BalanceSheet balanceSheet = sheets.get(i);
                    if (balanceSheet.getNotes().isEmpty() && balanceSheet.getDocumentName().isEmpty()) {
                        addPdfRow(balanceSheet, table, reportType);
                        // addPdfTotalRow zeroes the shared totals after writing, so the next type
                        // 1 group starts from zero, as in renderHtml.
                        addPdfTotalRow(table, totalDebit, totalCredit, runningBalance);
                    } else {
                        totalDebit += balanceSheet.getMadeen();
                        totalCredit += balanceSheet.getDain();
                        runningBalance = totalCredit - totalDebit;
                        addPdfRow(balanceSheet, table, reportType);

                    }
                }
            } else {
                for (int i = 0; i < sheets.size(); i++) {
                    final BalanceSheet balanceSheet = sheets.get(i);
                    totalDebit += balanceSheet.getMadeen();
                    totalCredit += balanceSheet.getDain();
                    runningBalance = totalCredit - totalDebit;
                    addPdfRow(balanceSheet, table, reportType);

                }
            }

            /*
             * PDF TABLE FOOTER
             * */
            if (reportType == 3)
                addPdfFooter(table, totalDebit, totalCredit, runningBalance);

            // document.close flushes the page content to the file, so the viewer intent is only
            // sent after it returns.
            document.add(table);
            document.close();
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file), "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Formats with grouping commas, at most two decimals and no trailing zeros, using US symbols
     * so the output does not depend on the device locale. For example, 1234567.891 becomes
     * "1,234,567.89", 12.50 becomes "12.5" and -150.0 becomes "-150". Rounding follows
     * DecimalFormat's default half-even mode.
     */
    public String formatAmount(double amount) {
        DecimalFormat decimalFormat = new DecimalFormat("###,###.##", new DecimalFormatSymbols(Locale.US));
        return decimalFormat.format(amount);
    }

    /**
     * Encodes HTML special characters such as <, >, & and quotes, so record text cannot break the
     * page markup. A null value becomes the text "null".
     */
    private String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Appends one table row for the record, with one cell per header of the type: 7, 4, 8 or 9
     * cells. Amounts go through formatAmount, and text fields through escapeHtml.
     */
    public void appendHtmlRow(int reportType, BalanceSheet myAccount) {
        htmlBuilder.append("<tr>");
        switch (reportType) {
            case 1:
                for (int i = 0; i < 7; i++) {

                    switch (i) {
                        case 0:
                            htmlBuilder.append("<td >" + formatAmount(myAccount.getMadeen()) + "</td>");

                            break;
                        case 1:
                            htmlBuilder.append("<td >" + formatAmount(myAccount.getDain()) + "</td>");

                            break;
                        case 2:
                            htmlBuilder.append("<td  >" + escapeHtml(myAccount.getCurrencyName()) + "</td>");

                            break;
                        case 3:
                            htmlBuilder.append("<td >" + escapeHtml(myAccount.getTheDate()) + "</td>");


                            break;
                        case 4:
                            htmlBuilder.append("<td >" + escapeHtml(myAccount.getDocumentName()) + "</td>");


                            break;
                        case 5:
                            htmlBuilder.append("<td >" + escapeHtml(myAccount.getRECORDNUMBER()) + "</td>");


                            break;
                        case 6:
                            htmlBuilder.append("<td>" + escapeHtml(myAccount.getNotes()) + "</td>");


                            break;
                    }
                }

                break;

            case 0:
                for (int i = 0; i < 4; i++) {
                    switch (i) {
                        case 0:
                            htmlBuilder.append("<td>" + escapeHtml(myAccount.getCurrencyName()) + "</td>");
                            break;
                        case 1:
                            htmlBuilder.append("<td>" + formatAmount((myAccount.getMadeen())) + "</td>");
                            break;
                        case 2:
                            htmlBuilder.append("<td>" + formatAmount((myAccount.getDain())) + "</td>");
                            break;
                        case 3:
                            // The difference is credit minus debit. A positive value is shown with
                            // لكم, and zero or a negative value with عليكم and the absolute value
                            // in words, followed by the currency name.
                            final double finalValue = myAccount.getDain() - myAccount.getMadeen();
                            if (finalValue > 0) {
                                htmlBuilder.append("<td>لكم " + AmountToWords.convert((finalValue)) + " " + escapeHtml(myAccount.getCurrencyName()) + "" + "</td>");
                            } else {
                                htmlBuilder.append("<td>عليكم " + AmountToWords.convert(Math.abs(finalValue)) + " " + escapeHtml(myAccount.getCurrencyName()) + "</td>");
                            }
                            break;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < 8; i++) {

                    switch (i) {
                        case 0:
                            htmlBuilder.append("<td >" + formatAmount(myAccount.getMadeen()) + "</td>");

                            break;
                        case 1:
                            htmlBuilder.append("<td >" + formatAmount(myAccount.getDain()) + "</td>");
                            break;
                        case 2:
                            htmlBuilder.append("<td>" + formatAmount(myAccount.getBalance()) + "</td>");
                            break;
                        case 3:
                            htmlBuilder.append("<td>" + escapeHtml(myAccount.getState()) + "</td>");
                            break;
                        case 4:
                            htmlBuilder.append("<td>" + escapeHtml(myAccount.getTheDate()) + "</td>");
                            break;
                        case 5:
                            htmlBuilder.append("<td>" + escapeHtml(myAccount.getDocumentName()) + "</td>");
                            break;
                        case 6:
                            htmlBuilder.append("<td >" + escapeHtml(myAccount.getRECORDNUMBER()) + "</td>");
                            break;
                        case 7:
                            htmlBuilder.append("<td>" + escapeHtml(myAccount.getNotes()) + "</td>");
                            break;
                    }
                }

                break;
            case 2:

                // For type 2 each cell is opened inside the switch and closed after it, so each of
                // the nine passes emits one complete cell. The amounts go through escapeHtml, not
                // formatAmount, so a value like 1500.0 is shown as "1500.0".
                for (int i = 0; i < 9; i++) {

                    switch (i) {
                        case 0:
                            htmlBuilder.append("<td >" + escapeHtml(myAccount.getYemenyM()) + "");
                            break;
                        case 1:
                            htmlBuilder.append("<td >" + escapeHtml(myAccount.getYemenyD()) + "");
                            break;
                        case 2:
                            htmlBuilder.append("<td >" + escapeHtml(myAccount.getSoodyM()) + "");
                            break;
                        case 3:
                            htmlBuilder.append("<td >" + escapeHtml(myAccount.getSoodyD()) + "");
                            break;
                        case 4:
                            htmlBuilder.append("<td >" + escapeHtml(myAccount.getDolarM()) + "");
                            break;
                        case 5:
                            htmlBuilder.append("<td >" + escapeHtml(myAccount.getDolarD()) + "");
                            break;
                        case 6:
                            htmlBuilder.append("<td >" + escapeHtml(myAccount.getDrhmM()) + "");
                            break;
                        case 7:
                            htmlBuilder.append("<td >" + escapeHtml(myAccount.getDrhmD()) + "");
                            break;
                        case 8:
                            htmlBuilder.append("<td >" + escapeHtml(myAccount.getNotes()));

                            break;

                    }
                    htmlBuilder.append("</td>");
                }
                break;


        }
        htmlBuilder.append("</tr>");
    }

    /**
     * Adds a totals row and a balance row below the data. The positions come from the row count
     * the sheet reports before the footer. With a header and three data rows the count is 4, so
     * the totals go on row 5 and the balance on row 6, and row 4 stays empty. Cells are placed by
     * matching header text, so columns with other headers stay empty.
     */
    public void writeExcelFooter(final WritableSheet excelSheet, double totalDebit, double totalCredit, double runningBalance) throws WriteException {
        int col = 0;
        final int row = excelSheet.getRows();
        for (String column : columnHeaders) {
            if (column.equals("مدين")) {
                // Footer cells are placed relative to the row count the sheet reports before the
                // footer. Totals go one row below it and the balance row two below it.
                final Label debit = new Label(col, row + 1, formatAmount(totalDebit));
                excelSheet.addCell(debit);

            } else if (column.equals("دائن")) {
                final Label credit = new Label(col, row + 1, formatAmount(totalCredit));
                excelSheet.addCell(credit);
            } else if (column.equals("التاريخ")) {

                final Label date = new Label(col, row + 1, "الإجمالي");
                excelSheet.addCell(date);
            }
            col++;
        }
        col = 0;
        for (String column : columnHeaders) {
            if (column.equals("مدين")) {
                // A zero or positive balance writes "0" under مدين, and a zero or negative balance
                // writes "0" under دائن. So exactly one side shows the amount unless the balance
                // is zero.
                if (runningBalance < 0) {
                    final Label debit = new Label(col, row + 2, formatAmount(runningBalance));
                    excelSheet.addCell(debit);
                } else {
                    final Label debit = new Label(col, row + 2, "0");
                    excelSheet.addCell(debit);
                }
            } else if (column.equals("دائن")) {
                if (runningBalance > 0) {
                    final Label credit = new Label(col, row + 2, formatAmount(runningBalance));
                    excelSheet.addCell(credit);
                } else {
                    final Label credit = new Label(col, row + 2, "0");
                    excelSheet.addCell(credit);
                }

            } else if (column.equals("التاريخ")) {
                final Label date = new Label(col, row + 2, "الرصيد");
                excelSheet.addCell(date);
            }
            col++;
        }
    }

    /**
     * Adds two footer rows to a type 3 table. Each row is the debit cell, the credit cell, and one
     * cell spanning the remaining six columns, which fills the eight columns exactly. The second
     * row shows the balance on its side, with لكم for a positive balance and عليكم otherwise, in
     * words.
     */
    public void addPdfFooter(final PdfPTable table, double totalDebit, double totalCredit, double runningBalance) {
        for (String column : columnHeaders) {
            if (column.equals("مدين")) {
                addPdfCell(table, formatAmount(totalDebit));
            } else if (column.equals("دائن")) {
                addPdfCell(table, formatAmount(totalCredit));
            } else if (column.equals("التاريخ")) {
                // The span is the column count minus the two amount cells, so the row still adds
                // up to a full table row for any header list that contains these three headers.
                addPdfSpanCell(table, "الإجمالي", columnHeaders.size() - 2);
            }
        }
        for (String column : columnHeaders) {
            if (column.equals("مدين")) {
                if (runningBalance < 0)
                    addPdfCell(table, formatAmount(runningBalance));
                else addPdfCell(table, "0");

            } else if (column.equals("دائن")) {
                if (runningBalance > 0)
                    addPdfCell(table, formatAmount(runningBalance));
                else addPdfCell(table, "0");
            } else if (column.equals("التاريخ")) {
                addPdfSpanCell(table, runningBalance > 0 ? "لكم " + AmountToWords.convert(Math.abs(runningBalance)) : "عليكم " + AmountToWords.convert(Math.abs(runningBalance)), columnHeaders.size() - 2);

            }
        }
    }


    /**
     * Adds one balance row after a type 1 group. The row is debit, credit, and a cell spanning
     * five columns with the balance in words, which gives seven columns. It then zeroes the shared
     * totals so the next group starts from zero.
     */
    public void addPdfTotalRow(final PdfPTable table, double totalDebit, double totalCredit, double runningBalance) {
        for (String column : columnHeaders) {
            if (column.equals("مدين")) {
                if (runningBalance < 0)
                    addPdfCell(table, formatAmount(runningBalance));
                else addPdfCell(table, "0");

            } else if (column.equals("دائن")) {
                if (runningBalance > 0)
                    addPdfCell(table, formatAmount(runningBalance));
                else addPdfCell(table, "0");
            } else if (column.equals("التاريخ")) {
                addPdfSpanCell(table, runningBalance > 0 ? "لكم " + AmountToWords.convert(Math.abs(runningBalance)) : "عليكم " + AmountToWords.convert(Math.abs(runningBalance)), columnHeaders.size() - 2);

            }
        }
        this.totalDebit = 0;
        this.totalCredit = 0;
        this.runningBalance = 0;
    }

    /**
     * Only the first result is checked, because a single permission is requested. Request code 1
     * runs the PDF export and any other granted code runs the Excel export. A denial only writes a
     * log line.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) exportPdf();
            else exportExcel();
        } else {
            Log.i("Permission", "SMS permission was NOT granted.");
        }
    }
/*
 * Event handling
 * */

    @Override
    protected void initListeners(View view) {
        // The request starts before the table or WebView fields below are assigned. It only starts
        // when parameters were supplied.
        if (requestParams != null)
            fetchData();
        ImageView ivClose, ivRefresh;
        ivClose = view.findViewById(R.id.ivClose);
        ivRefresh = view.findViewById(R.id.ivRefresh);
        // Must agree with getLayoutId. The API 21 and 22 layout provides tblMain, and the other
        // layout provides the WebView.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            tableLayout = view.findViewById(R.id.tblMain);
            buildTableHeader();
        }
        else {
            webView = view.findViewById(R.id.webview);

            // Overview mode with a wide viewport, together with the page's initial scale, opens
            // the statement zoomed out. Pinch zoom stays enabled, and the on-screen zoom buttons
            // are hidden.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            // Sets columnHeaders right away, so the header list for the type exists before the
            // first reply arrives.
            initHtmlHeaders();
        }
        ImageView ivExel, ivPDF;
        ivExel = view.findViewById(R.id.ivExel);
        ivPDF = view.findViewById(R.id.ivPDF);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ivPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 storage permission is granted at install, so the export runs
                // directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) exportPdf();
                else {
                    requestStoragePermission(1);
                }
            }
        });
        ivExel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) exportExcel();
                else requestStoragePermission(2);
            }
        });
        // Resets the header list and the buffer or the table first, then shows the spinner and
        // fetches again. The new rows replace the old view when the reply is rendered.
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                    buildTableHeader();
                } else initHtmlHeaders();
                showLoading();
                fetchData();
            }
        });
    }

    @Override
    protected void initViews(View view) {
        progressBar = view.findViewById(R.id.pbLoading);

    }

    /**
     * Builds the request body for the remote method One_Account, using the form name that matches
     * the EBS setting. The parameters are copied with clone, so replacing elements with their
     * encrypted text leaves requestParams unchanged.
     */
    @Override
    protected String getServiceName() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(getActivity());
        Object[] params = requestParams.clone();
        if (preferenceStore.getBoolean("IsVersionEncrypted", false)) {
            try {
                for (int i = 0; i < requestParams.length; i++) {
                    // Each parameter is encrypted into a copy when the encrypted-version flag is
                    // set, so a refresh encrypts the plain values again. Any exception stops the
                    // loop and leaves the remaining parameters as they were.
                    params[i] = Aes256.encrypt(requestParams[i].toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String body = ApiClient.createMethodRequest(
                activity, 4, "",
                SessionManager.isEbsVersion() ? "EBS.Accounts.frmAccounts" : "Accounts.frmAccounts",
                "", new MethodInfo("One_Account", params)).toString();
        // The full body, including any encrypted parameters, is written to the debug log.
        Log.d("SR_ACCOUNT_SHEET", "REQUEST Body: " + body);
        return body;
    }

    @Override
    protected void handleSuccess(String json) {
        Log.d("SR_ACCOUNT_SHEET", "onResponseSuccess: account sheet "+json);

        hideLoading();
        // The reply is accepted only if it is non-empty and contains at least one of the listed
        // field names. Anything else, including an error text, shows the no-data dialog.
        if (!TextUtils.isEmpty(json) && (json.contains("Dain") || json.contains("Madeen") ||
                json.contains("ID") || json.contains("YemenyM") || json.contains("DOCUMENTNAME") ||
                json.contains("MADEEN") || json.contains("DAIN") || json.contains("Balance") || json.contains("ملاحظات") ||
                json.contains("MADEEN"))) {
            // Every backslash is removed. For example, \"Dain\" becomes "Dain". A backslash that
            // belongs to the data itself is removed too.
            json = json.replace("\\", "");
            String data = AppUtils.stripOuterChars(json);
            loadSheets(data);
        } else
            AppUtils.showInfoDialog(activity, "لا توجد بيانات ");

    }

    @Override
    protected int getLayoutId() {
        // API 21 and 22 get the layout with the native table. Every other version gets the WebView
        // layout.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
            return R.layout.dialog_balance_sheet_21_22;
        else
            return R.layout.dialog_balance_sheet;
    }

    @Override
    protected String getRequestBody() {
        return "fetch_account_sheet";
    }

    @Override
    protected String getEndpoint() {
        return "";
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * The item ids 1 and 2 match the export codes used by requestStoragePermission and
     * onRequestPermissionsResult, 1 for PDF and 2 for Excel.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("تصدير الكشف");
        menu.add(0, 1, 0, "PDF");
        menu.add(0, 2, 0, "أكسل");
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

}
