/*
 * Shows a dialog that lists transfer requests fetched from a server and exports them to PDF or
 * Excel files. The base class hooks initViews and initListeners bind the progress bar and list,
 * build the adapter, column headers and button handlers, and start a fetch when arguments were
 * given. handleSuccess parses the reply into the requests field and hands it to the adapter. Both
 * exports let the user pick a directory, write a file from the shared headers and requests, and
 * open it through a FileProvider URI.
 */
package app.dialog;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseDialogFragment;
import app.core.common.network.ApiClient;
import app.transfer.list.PdfFooterEvent;
import app.transfer.list.TransferRequestAdapter;
import app.ui.base.DataView;
import app.picker.lib.file.chooser.FilePickerDialog;

import com.selbeto.EXC.App.legacy.Aes256;
import com.selbeto.EXC.Entities.MethodInfo;
import com.selbeto.EXC.Entities.TrnsferRequset;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.Utilities.BalanceSheetUtils;
import com.selbeto.EXC.Utilities.TransferParser;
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
import com.itextpdf.text.pdf.PdfContentByte;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements DataView through showLoading and hideLoading, which toggle the progress bar bound in
 * initViews.
 */
public class DeliveringRequestsFragment extends BaseDialogFragment implements DataView {

    /**
     * Created in exportPdf before any cell is added, because addCell reads bodyFont; both stay
     * null until the first PDF export.
     */
    private Font bodyFont, headerFont;
    /**
     * Holds the last parsed list and is read by both exports, so an export made before any data
     * arrives writes only the header row.
     */
    private List<TrnsferRequset> requests = new ArrayList<>();
    private TransferRequestAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Column titles shared by the on-screen header and both exports. initListeners fills it on
     * every path, and its four entries match the four columns that addRequestRow and
     * writeRequestRow write.
     */
    private ArrayList<String> headers;

    private TableLayout headerTable;
    private ProgressBar progressBar;

    /**
     * Arguments given to newInstance, sent as the server method parameters in getServiceName.
     */
    private Object[] args;
    /**
     * Assigned in getCompanyInfo, only on API 17 and above, from BalanceSheetUtils for the ar and
     * en locales.
     */
    Resources arabicResources;
    Resources englishResources;

    /**
     * All PDF work happens inside the selection listener, after the user has picked a directory in
     * the picker.
     */
    private void exportPdf() {
        FilePickerDialog dialog = new FilePickerDialog(getContext(), R.style.AppTheme);
        dialog.setFilter( true, false);
        dialog.setOptionsEnabled(true);
        dialog.setOnFileSelectedListener(new FilePickerDialog.OnFileSelectedListener() {
            @Override
            public void onFileSelected(String dir, File path) {
                // A4 page with no side margins and 5-point top and bottom margins, so the company
                // header table can span the full page width.
                Document document = new Document(PageSize.A4, 0, 0, 5, 5);
                try {
                    Date date = new Date() ;
                    // The pattern is month, day, four-digit year and then minutes (lowercase mm),
                    // with no hour. Two exports into the same directory in the same minute of the
                    // same day get the same name, and FileOutputStream replaces the earlier file.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM_dd_yyyy_mm", new Locale("EN"));
                    String trDate = dateFormat.format(date);
                    File file = new File(dir, trDate+".pdf");
                    PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
                    // The footer event is registered before open so it receives events from the
                    // first page on.
                    PdfFooterEvent event = new PdfFooterEvent();
                    writer.setPageEvent(event);
                    document.open();

                    // Tahoma is loaded from assets with IDENTITY_H encoding and embedded so that
                    // Arabic glyphs render. Body text is 9 point and headers are 11 point bold.
                    bodyFont = new Font(BaseFont.createFont("assets/fonts/tahoma.ttf", BaseFont.IDENTITY_H, true), 9, Font.NORMAL, BaseColor.BLACK);
                    headerFont = new Font(BaseFont.createFont("assets/fonts/tahoma.ttf", BaseFont.IDENTITY_H, true), 11, Font.BOLD, BaseColor.BLACK);

                    addCompanyHeader(document, headerFont);

                    // The logo is also drawn straight onto the page canvas, besides the copy
                    // inside the header table. It is set to 100 by 70 points with its lower-left
                    // corner at (250, 770), so its top is at 840 on the 842-point-high page and it
                    // spans x 250 to 350, near the middle of the 595-point width.
                    Image logoImg = getLogoImage();
                    logoImg.scaleAbsolute(100f, 70f);
                    logoImg.setAbsolutePosition(250f, 770);

                    logoImg.setAlignment(Image.TOP);

                    PdfContentByte canvas = writer.getDirectContent();
                    canvas.addImage(logoImg);

                    // One column per header. The RTL run direction puts the first header at the
                    // right edge.
                    PdfPTable doc_table = new PdfPTable(headers.size());
                    doc_table.setWidthPercentage(90);
                    doc_table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    for (String header : headers) {
                        addCell(doc_table, header);
                    }
                    // Each request becomes one row of four cells, in the same order as the
                    // headers.
                    for (int i = 0; i < requests.size(); i++) {
                        TrnsferRequset request = requests.get(i);
                        addRequestRow(request,doc_table);
                    }
                    document.add(doc_table);
                    // Closing finishes the file before a viewer is asked to open it.
                    document.close();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The authority must equal the provider declared for this package as
                    // packageName + ".provider". Otherwise getUriForFile throws, and the catch
                    // below shows its message.
                    Uri pdfUri = FileProvider.getUriForFile(
                            getActivity(),
                            getActivity().getPackageName() + ".provider", file);
                    intent.setDataAndType(pdfUri, "application/pdf");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    // Any failure in writing, font loading, URI creation or starting a viewer
                    // lands here and shows its message.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.setStringResources(R.string.title_choose_file,
                R.string.title_choose,
                R.string.cancel);

        dialog.setOptionStrings(getResources().getString(R.string.title_createDirectory),
                getResources().getString(R.string.title_deleteDirectory),
                        getResources().getString(R.string.cancel),
                        getResources().getString(R.string.ok));

        dialog.build();
        dialog.show();
    }


    /**
     * Returns twelve strings laid out as four rows of the three-column header table. The rows are:
     * Arabic name, the image marker and English name; Arabic address, blank, English address;
     * Arabic contact, blank, English contact; and a blank, an Arabic title, a blank. Each call
     * reloads the localized Resources and builds a new list.
     */
    private ArrayList<String> getCompanyInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            arabicResources = BalanceSheetUtils.getLocalizedResources(getActivity(), new Locale("ar"));
            englishResources = BalanceSheetUtils.getLocalizedResources(getActivity(), new Locale("en"));
        }
        ArrayList<String> companyInfo = new ArrayList<>();
        companyInfo.add(arabicResources.getString(R.string.company_name));
        // addCompanyHeader matches this literal marker and places the logo there instead of text.
        companyInfo.add("image");
        companyInfo.add(englishResources.getString(R.string.company_name));
        companyInfo.add(arabicResources.getString(R.string.company_addres));
        companyInfo.add("");
        companyInfo.add(englishResources.getString(R.string.company_addres));
        companyInfo.add(arabicResources.getString(R.string.company_contact));
        companyInfo.add("");
        companyInfo.add(englishResources.getString(R.string.company_contact));
        companyInfo.add("");
        companyInfo.add("الحوالات المصروفة");
        companyInfo.add("");
        return companyInfo;
    }

    /**
     * Writes the four cells of one PDF row in header order: transfer number, state text, notes and
     * reason.
     */
    private void addRequestRow(TrnsferRequset request, PdfPTable table) {
        for (int i = 0; i < 4; i++) {
            String value = null;
            switch (i) {
                case 0:
                    value = String.valueOf(request.getTransferNumber());
                    break;
                case 1:
                    // State 0 maps to the pending text, 1 to the success text and 2 to the rejected
                    // text. Any other value gets an empty string.
                    value = request.getState() == 0 ? "منتظر" : request.getState() == 1 ? "نجاح" : request.getState() == 2 ? "رفض" : "";
                    break;
                case 2:
                    value = request.getNotes();
                    break;
                case 3:
                    value = request.getReason();
                    break;
            }
            addCell(table, value);
        }
    }

    /**
     * Spreadsheet counterpart of addRequestRow, with the same column order and state mapping, and
     * column index i. For example, the request at list index 2 arrives with row 3 and fills cells
     * (0,3) through (3,3).
     */
    private void writeRequestRow(TrnsferRequset request, WritableSheet sheet, int row) throws WriteException {

        for (int i = 0; i < 4; i++) {
            Label cell = null;
            switch (i) {
                case 0:
                    cell = new Label(i, row, String.valueOf(request.getTransferNumber()));
                    break;
                case 1:
                    String value = request.getState() == 0 ? "منتظر" : request.getState() == 1 ? "نجاح" : request.getState() == 2 ? "رفض" : "";
                    cell = new Label(i, row, value);
                    break;
                case 2:
                    cell = new Label(i, row, request.getNotes());
                    break;
                case 3:
                    cell = new Label(i, row, request.getReason());
                    break;
            }
            sheet.addCell(cell);
        }
    }

    public DeliveringRequestsFragment() {
        // Required empty public constructor
    }

    public static DeliveringRequestsFragment newInstance(Object[] args) {
        DeliveringRequestsFragment fragment = new DeliveringRequestsFragment();
        // Returns null, not a fragment, when args is null, so callers have to check the result.
        if(args == null) return null;
        fragment.args = args;
        return fragment;
    }

    @Override
    protected String getRequestBody() {
        return "fetch_account_sheet";
    }

    @Override
    protected String getEndpoint() {
        return "";
    }

    /**
     * Replaces the requests field, so later exports use this parse, and passes the same list to
     * the adapter.
     */
    private void updateRequests(String jsonString) {
        requests = TransferParser.parseTransfers(jsonString);
        adapter.addTransfers(requests);
    }

    private void createAdapter() {
        adapter = new TransferRequestAdapter(getActivity());
    }

    /**
     * Fills only the list used by the exports and touches no view.
     */
    private void initHeaders(){
        headers = new ArrayList<>();
        headers.add("رقم الحوالة");
        headers.add("الحالة");
        headers.add("ملاحظات");
        headers.add("السبب");
    }
    /**
     * Used on API 21 and 22. It clears the header TableLayout, rebuilds the same four titles and
     * adds them as one row of bold, white, centred TextViews.
     */
    private void buildHeaderTable(){
        headerTable.removeAllViews();
        headers = new ArrayList<>();
        headers.add("رقم الحوالة");
        headers.add("الحالة");
        headers.add("ملاحظات");
        headers.add("السبب");
        TableRow row = new TableRow(getActivity()) ;
        for (String header : headers) {
            TextView text = new TextView(getActivity()) ;
            text.setTypeface(Typeface.SERIF, Typeface.BOLD);
            text.setPadding(50,20,50,20);
            text.setBackgroundResource(R.drawable.table_header_style);
            text.setTextColor(Color.WHITE);
            text.setText(header);
            text.setGravity(Gravity.CENTER);
            row.addView(text);
        }
        headerTable.addView(row);
    }

    /**
     * Attaches the adapter field, so createAdapter must have run first, as initListeners ensures.
     */
    private void setupRecyclerView() {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void requestStoragePermission(int id) {
        // The id picks the export: 1 is PDF, any other value is Excel. When the permission is
        // asked, the id is the request code that onRequestPermissionsResult reads.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[1];
            permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            ActivityCompat.requestPermissions(getActivity(), permissions, id);
        }
        else {
            if(id == 1) exportPdf();
            else exportExcel();
        }
    }

    /**
     * Builds a borderless, full-width, right-to-left table with three columns, so the twelve
     * entries fill four rows with the first entry of each row at the right. For example, entry 1,
     * "image", becomes the middle cell of the first row and holds the logo chunk.
     */
    private void addCompanyHeader(Document document, Font headerFont) throws DocumentException {
        PdfPTable tableHeader = new PdfPTable(3);
        tableHeader.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        tableHeader.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        tableHeader.setTotalWidth(PageSize.A4.getWidth());
        tableHeader.setWidthPercentage(100f);
        Chunk logoChunk = null;
        Paragraph p = null;
        // getCompanyInfo is called again for the size and for each entry, so the list is rebuilt
        // each time; its strings are the same on every call.
        for (int i = 0; i < getCompanyInfo().size(); i++) {

            PdfPCell c = new PdfPCell();

            c.setBorder(Rectangle.NO_BORDER);

            c.setHorizontalAlignment(Element.ALIGN_CENTER);
            if (getCompanyInfo().get(i).equals("image")) {
                // The Chunk offsets the logo by 1 horizontally and -10 vertically within its line.
                logoChunk = new Chunk(getLogoImage(),1,-10f);
                p = new Paragraph(logoChunk);
            } else {
                p = new Paragraph(getCompanyInfo().get(i), headerFont);
            }

            p.setAlignment(Element.ALIGN_CENTER);
            c.addElement(p);
            tableHeader.addCell(c);
        }
        document.add(tableHeader);
    }

    /**
     * Decodes the background drawable, stretches it to 1000 by 1000 pixels and re-encodes it as
     * lossless PNG bytes for iText, then scales it to 7 percent of its natural size. On a decoding
     * or format error the stack trace is printed and null is returned.
     */
    private Image getLogoImage() {
        //scale to size
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background);
        bitmap = Bitmap.createScaledBitmap(bitmap, 1000, 1000, true);

        //convert bitmap
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bitmapData = stream.toByteArray();
        Image image = null;
        try {
            image = Image.getInstance(bitmapData);
            image.scalePercent(7);
            image.setAlignment(Image.ALIGN_CENTER);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
    /**
     * Shared cell style for both headers and data: body font, RTL, 5-point padding, centred both
     * ways. bodyFont must already be set by exportPdf.
     */
    private void addCell(PdfPTable table,String text) {
        final PdfPCell cell = new PdfPCell(new Phrase(text, bodyFont));
        cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        cell.setPadding(5);
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);
    }

    /**
     * Follows the same directory-picker flow as exportPdf but writes an .xls workbook with jxl.
     * Errors after the workbook is created are printed and skipped, so the viewer is still opened.
     */
    private void exportExcel() {
        FilePickerDialog dialog = new FilePickerDialog(getContext(), R.style.AppTheme);
        dialog.setFilter( true, false);
        dialog.setOptionsEnabled(true);
        dialog.setOnFileSelectedListener(new FilePickerDialog.OnFileSelectedListener() {
            @Override
            public void onFileSelected(String dir, File path) {

                Date date = new Date() ;
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM_dd_yyyy_mm", new Locale("EN"));
                String trDate = dateFormat.format(date);
                File file = new File(dir, trDate+".xls");
                WorkbookSettings workbookSettings = new WorkbookSettings();
                // The workbook locale has language ar and country code EN.
                Locale localeEN = new Locale("ar", "EN");
                workbookSettings.setLocale(localeEN);

                WritableWorkbook workbook = null;
                try {
                    workbook = Workbook.createWorkbook(file, workbookSettings);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    // Without a workbook nothing can be written, so the listener returns after the
                    // toast.
                    return;
                }

                // A single sheet at index 0; the header titles fill row 0, one per column.
                WritableSheet sheet = workbook.createSheet("الحوالات المرسلة", 0);

                int col = 0;
                for (String head : headers) {
                    try {
                        Label cell = new Label(col, 0, head);
                        sheet.addCell(cell);
                    } catch (WriteException e) {
                        // A failed header cell is left blank, while col still advances so that
                        // later headers keep their columns.
                        e.printStackTrace();
                    }
                    col++;
                }
                // row 0 holds the headers, so each request goes one row below its index
                for (int i = 0; i < requests.size(); i++) {
                    TrnsferRequset request = requests.get(i);
                    try {
                        writeRequestRow(request, sheet, i + 1);
                    } catch (WriteException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // write produces the file contents and has to come before close.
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
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The file goes out through the FileProvider with a read grant. The chooser runs in a
                // new task and is wrapped so that a missing viewer shows a toast instead of crashing.
                intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file), "application/xls");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Intent displayIntent = Intent.createChooser(intent, "Open File");
                displayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(displayIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "No Application available to viewExcel", Toast.LENGTH_SHORT).show();
                }

            }
        });
        dialog.setStringResources(R.string.title_choose_file,
                R.string.title_choose,
                R.string.cancel);

        dialog.setOptionStrings(getResources().getString(R.string.title_createDirectory),
                getResources().getString(R.string.title_deleteDirectory),
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.ok));

        dialog.build();
        dialog.show();
    }

    /**
     * Handles the request code from requestStoragePermission: 1 runs the PDF export and any other
     * code runs the Excel export. An empty result array counts as denied and only logs.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) exportPdf();
            else exportExcel();

        } else {
            Log.i("Permission","SMS permission was NOT granted.");
        }
    }

    @Override
    protected void initListeners(View view) {
        // A new adapter is made only when none exists or it holds no items, so a filled adapter is
        // kept when the view is recreated.
        if (adapter == null || adapter.getItemCount() == 0) createAdapter();
        setupRecyclerView();
        // API 21 and 22 get the on-screen header row. Other versions only fill the header list
        // that the exports use.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            headerTable  = (TableLayout) view.findViewById(R.id.tblMain);
            buildHeaderTable();
        }
        else {
            initHeaders();
        }

        // Without args no fetch starts here.
        if (args != null) fetchData();

        ImageView close = (ImageView) view.findViewById(R.id.ivClose);
        ImageView refresh = (ImageView) view.findViewById(R.id.ivRefresh);
        ImageView exel = (ImageView) view.findViewById(R.id.ivExel);
        ImageView pdf = (ImageView) view.findViewById(R.id.ivPDF);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23, storage permission is granted at install, so the export runs at
                // once. Otherwise the code (1 here, 2 for Excel) goes through the permission
                // check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) exportPdf();
                else requestStoragePermission(1);
            }
        });

        exel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) exportExcel();
                else requestStoragePermission(2);
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Headers are rebuilt, the spinner shown and the list view cleared before the new
                // fetch. The requests field keeps the old data until handleSuccess replaces it.
                initHeaders();
                showLoading();
                adapter.clearTransfers();
                fetchData();
            }
        });
    }

    @Override
    protected void initViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvTransfersRequestsList);
    }

    @Override
    protected String getServiceName() {

        PreferenceStore preferenceStore = PreferenceStore.getInstance(getActivity());
        // When the stored IsVersionEncrypted flag is true, each argument's toString is passed
        // through Aes256.encrypt before sending.
        boolean isVersionEncrypted = preferenceStore.getBoolean("IsVersionEncrypted", false);
        // clone makes a shallow copy of the array, so params can be overwritten without changing
        // args.
        Object[] params = args.clone();
        if (isVersionEncrypted) {
            try{
                // Each argument is encrypted into a copy, so args stays plain for a refresh. Any
                // failure stops the loop partway and leaves a mix of encrypted and plain values.
                for (int i = 0; i < args.length; i++) {
                    Object arg = args[i];
                    params[i] = Aes256.encrypt(arg.toString());
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }

        // The request names the server form and the GetTransferRequests method with the prepared
        // params; the 4 and the empty strings are passed as they stand.
        String jsonBody = ApiClient.createMethodRequest(activity, 4,
                "",
                "EBS.Transfers.frmAndroidTransferDeliveringRequests", "", new MethodInfo("GetTransferRequests", params)).toString();
        Log.d("SR_TEST","jsonBody: res: "+jsonBody);
        return jsonBody;
    }
    @Override
    protected void handleSuccess(String response) {
        hideLoading();
        String json = null;
        Log.d("SR_TEST","onResponseSuccess: "+response);
        // An empty reply, or one without the TransferNumber key, counts as no data: a toast shows
        // and the current list is left as it is.
        if(TextUtils.isEmpty(response) || !response.contains("TransferNumber")) {
            AppUtils.showToast(activity,"لا توجد بيانات ");
            return;
        } else {
            // Every backslash is removed before the outer characters are stripped, so a reply like
            // "[{\"TransferNumber\":5}]" becomes "[{"TransferNumber":5}]". Backslashes inside
            // field values are removed too.
            json = AppUtils.stripOuterChars(response.replace("\\", ""));
        }
        updateRequests(json);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_transfer_request;
    }

    @Override
    public void showLoading() {
        // progressBar is bound in initViews, so this must not run before initViews.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Menu item ids 1 and 2 match the export codes used by requestStoragePermission: 1 for PDF
        // and 2 for Excel.
        menu.setHeaderTitle("تصدير الكشف");
        menu.add(0, 1, 0, "PDF");
        menu.add(0, 2, 0, "أكسل");
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

}
