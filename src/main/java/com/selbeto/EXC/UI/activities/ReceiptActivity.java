/*
 * Base for the receipt screens: a subclass fills a two-column table of label and value rows, and
 * this class titles the screen, sets the chosen font and lets the user save the drawn view to a
 * file and open it. onCreate fixes the order of these steps. The table is found first, since
 * fillReceipt adds rows through addRow. The title is copied after fillReceipt, because subclasses
 * set it there. The font is applied last so it also reaches the new rows. The save button draws
 * the view to a bitmap, writes it as PNG or PDF and hands the file to a viewer through the file
 * provider.
 */
package com.selbeto.EXC.UI.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.selbeto.EXC.App.AppController;
import com.selbeto.EXC.Utilities.AppUtils;
import com.selbeto.EXC.bin_yazid.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A receipt or details screen: label/value rows in the font chosen in settings, and one button
 * that saves the receipt as an image or a PDF (settings "print_type_list") and opens it.
 */
public abstract class ReceiptActivity extends AppCompatActivity {
    /**
     * Set in onCreate before fillReceipt runs; addRow needs it.
     */
    private TableLayout table;

    /**
     * Called once from onCreate; implementations call setTitle and then addRow for each line.
     */
    protected abstract void fillReceipt();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        table = findViewById(R.id.receipt_table);
        fillReceipt();
        ((TextView) findViewById(R.id.receipt_title)).setText(getTitle());
        applyFont(findViewById(R.id.receipt));
        // A failed write shows the exception message in an error dialog instead of opening
        // anything.
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            try {
                openReceipt(saveReceipt());
            } catch (IOException e) {
                AppUtils.showErrorDialog(this, e.getMessage());
            }
        });
    }

    /**
     * A null value shows as an empty cell; any other value goes through String.valueOf, so a
     * double appears as Java prints it, e.g. 1500.0.
     */
    protected void addRow(String label, Object value) {
        TableRow row = new TableRow(this);
        TextView labelView = new TextView(this);
        labelView.setText(label);
        // Labels are bold; applyFont keeps that style when it swaps the font.
        labelView.setTypeface(null, Typeface.BOLD);
        labelView.setPadding(8, 8, 8, 8);
        TextView valueView = new TextView(this);
        valueView.setText(value == null ? "" : String.valueOf(value));
        valueView.setPadding(8, 8, 8, 8);
        row.addView(labelView);
        row.addView(valueView);
        table.addView(row);
    }

    /**
     * Walks the view tree from the given view and gives each TextView the font file named in
     * settings, loaded from assets/fonts, keeping its current bold or italic style; a view with no
     * typeface gets NORMAL. If the asset can't be loaded, the current view keeps its font and the
     * walk stops there.
     */
    private void applyFont(View view) {
        String font = AppController.getSharedPreferencesForSettings().getString("font_list", "tahoma.ttf");
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/" + font);
        } catch (RuntimeException e) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface, ((TextView) view).getTypeface() == null ? Typeface.NORMAL : ((TextView) view).getTypeface().getStyle());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyFont(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Draws the receipt view into the documents folder, as PNG when the print type is "img" and
     * as a one-page PDF otherwise.
     */
    protected File saveReceipt() throws IOException {
        View receipt = findViewById(R.id.receipt);
        // createBitmap rejects a zero size, so a view that hasn't been laid out still gets a 1×1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(receipt.getWidth(), 1), Math.max(receipt.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills white first so transparent areas of the view don't come out black in the PNG or
        // PDF.
        canvas.drawColor(Color.WHITE);
        receipt.draw(canvas);
        boolean image = "img".equals(AppController.getSharedPreferencesForSettings().getString("print_type_list", "pdf"));
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        dir.mkdirs();
        // The millisecond time stamp in the name keeps each save from overwriting the previous
        // one.
        File file = new File(dir, "receipt_" + System.currentTimeMillis() + (image ? ".png" : ".pdf"));
        try (OutputStream out = new FileOutputStream(file)) {
            if (image) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                // The page is exactly the bitmap's size with no margins, and the image is placed
                // at the origin, so it fills the page one to one.
                Document document = new Document(new Rectangle(bitmap.getWidth(), bitmap.getHeight()), 0, 0, 0, 0);
                try {
                    PdfWriter.getInstance(document, out);
                    document.open();
                    Image picture = Image.getInstance(png.toByteArray());
                    picture.setAbsolutePosition(0, 0);
                    document.add(picture);
                } catch (DocumentException e) {
                    throw new IOException(e.getMessage(), e);
                }
                // Closing the document writes out the PDF while the stream is still open; the
                // try-with-resources closes the stream afterwards.
                document.close();
            }
        }
        return file;
    }

    private void openReceipt(File file) {
        // The authority is the package name plus ".provider", which must match the provider
        // declared for the app; the read grant lets the chosen app open the content URI.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, file.getName().endsWith(".png") ? "image/png" : "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, "عرض أو مشاركة السند"));
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(this, file.getAbsolutePath());
        }
    }
}
