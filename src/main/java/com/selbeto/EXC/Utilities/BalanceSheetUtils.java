/*
 * Turns a JSON array of ledger records into BalanceSheet objects and renders one sheet as a row of
 * TextView cells in a TableLayout. It also provides number formatting and locale-specific resource
 * lookup. The caller passes an integer type to both parseBalanceSheets and populateRow. In
 * parseBalanceSheets the type picks which JSON keys are read; in populateRow it picks which
 * columns are built. The same value must therefore go to both, or the row will show fields the
 * parser never filled. populateRow uses formatNumber for its amount columns, and every method is
 * static with no shared state.
 */
package com.selbeto.EXC.Utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TableRow;
import android.widget.TextView;

import com.selbeto.EXC.Entities.BalanceSheet;
import com.selbeto.EXC.bin_yazid.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceSheetUtils {

    /**
     * Removes the literal text "Result" and runs the string through StringCleaner's entity
     * cleaning three times and then its symbol cleaning three times before parsing. Each array
     * element yields exactly one BalanceSheet. A type outside 0 to 3 still adds one sheet per
     * element, with no fields set.
     */
    public static List<BalanceSheet> parseBalanceSheets(String jsonString, int type) {
        // Clean up JSON string
        String cleanedJsonString = StringCleaner.cleanSymbols(StringCleaner.cleanSymbols(StringCleaner.cleanSymbols(
                StringCleaner.cleanEntities(StringCleaner.cleanEntities(StringCleaner.cleanEntities(
                        jsonString.replace("Result", "")))))));

        // This list is returned whether or not parsing succeeds. An unparsable string gives an
        // empty list. A failure while reading element n leaves the n sheets built before it.
        List<BalanceSheet> balanceSheets = new ArrayList<>();

        try {
            // Throws JSONException when the cleaned text is not a JSON array; the handler at the
            // end catches it.
            JSONArray jsonArray = new JSONArray(cleanedJsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json1 = jsonArray.getJSONObject(i);
                BalanceSheet balanceSheet = new BalanceSheet();

                // Type 3 reads mixed-case keys. Besides the two amounts, it reads balance, state,
                // date, document name, record number and notes.
                if (type == 3) {
                    try {
                        // Only a NumberFormatException falls back to zero here. A JSONException,
                        // for example from a missing key, is not caught here and stops the whole
                        // parse at the outer handler.
                        balanceSheet.setDain(json1.getDouble("Dain"));
                    } catch (NumberFormatException e) {
                        balanceSheet.setDain(Long.valueOf(0));
                    }
                    try {
                        balanceSheet.setMadeen(json1.getDouble("Madeen"));
                    } catch (NumberFormatException e) {
                        Log.i("TEST_LOG", " Madeen NumberFormatException: " + e);
                        balanceSheet.setMadeen(Long.valueOf(0));
                    }
                    // Any Balance text containing "null" is stored as 0, so "null" gives 0.0 and
                    // "250.5" gives 250.5. Other non-numeric text such as "abc" makes parseDouble
                    // throw NumberFormatException. The outer JSONException handler does not catch
                    // that, so it leaves this method.
                    balanceSheet.setBalance(Double.parseDouble(json1.getString("Balance").contains("null") ? "0" : json1.getString("Balance")));
                    // Date and state containing "null" are stored as empty strings, which
                    // populateRow's empty checks expect. Document name, record number and notes
                    // are stored as read, so populateRow compares them against the text "null".
                    balanceSheet.setTheDate(json1.getString("TheDate").contains("null") ? "" : json1.getString("TheDate"));
                    balanceSheet.setState(json1.getString("BalanceState").contains("null") ? "" : json1.getString("BalanceState"));
                    balanceSheet.setDocumentName(json1.getString("DocumentName"));
                    balanceSheet.setRECORDNUMBER(json1.getString("RecordNumber"));
                    balanceSheet.setNotes(json1.getString("Notes"));
                } else if (type == 0) {
                    try {
                        balanceSheet.setDain(json1.getDouble("Dain"));
                    } catch (NumberFormatException e) {
                        Log.i("TEST_LOG", " Dain NumberFormatException: ");
                        balanceSheet.setDain(Long.valueOf(0));
                    }
                    try {
                        balanceSheet.setMadeen(json1.getDouble("Madeen"));
                    } catch (NumberFormatException e) {
                        Log.i("TEST_LOG", " Madeen NumberFormatException: ");
                        balanceSheet.setMadeen(Long.valueOf(0));
                    }

                    balanceSheet.setCurrencyName(json1.getString("CurrencyName"));
                } else if (type == 1) {
                    try {
                        balanceSheet.setDain(json1.getDouble("DAIN"));
                    } catch (NumberFormatException e) {
                        balanceSheet.setDain(Long.valueOf(0));
                    }
                    try {
                        balanceSheet.setMadeen(json1.getDouble("MADEEN"));
                    } catch (NumberFormatException e) {
                        balanceSheet.setMadeen(Long.valueOf(0));
                    }
                    balanceSheet.setCurrencyName(json1.getString("CURRENCYNAME"));
                    balanceSheet.setDocumentName(json1.getString("DOCUMENTNAME"));
                    balanceSheet.setTheDate(json1.getString("THEDATE"));
                    balanceSheet.setNotes(json1.getString("NOTES"));
                    balanceSheet.setRECORDNUMBER(json1.getString("RECORDNUMBER"));
                } else if (type == 2) {
                    // Type 2 reads an M and a D value for four currency prefixes with no fallback.
                    // Any value getDouble cannot read ends the parse through the outer handler.
                    // Notes come from a non-Latin key.
                    balanceSheet.setYemenyM(json1.getDouble("YemenyM"));
                    balanceSheet.setYemenyD(json1.getDouble("YemenyD"));
                    balanceSheet.setSoodyM(json1.getDouble("SoodyM"));
                    balanceSheet.setSoodyD(json1.getDouble("SoodyD"));
                    balanceSheet.setDolarM(json1.getDouble("DolarM"));
                    balanceSheet.setDolarD(json1.getDouble("DolarD"));
                    balanceSheet.setDrhmM(json1.getDouble("drhmM"));
                    balanceSheet.setDrhmD(json1.getDouble("drhmD"));
                    balanceSheet.setNotes(json1.getString("ملاحظات"));
                }

                // Add the balance sheet to the list
                balanceSheets.add(balanceSheet);
            }

        } catch (JSONException e) {
            // Logs and falls through, so the caller gets whatever sheets were built before the
            // error.
            Log.i("volley", "Error JSONException>>" + e.getMessage());
            e.printStackTrace();
        }

        return balanceSheets;
    }

    // Format a number with grouping commas and at most 2 decimal places
    public static String formatNumber(double number) {
        // The pattern keeps at most two fraction digits and drops trailing zeros. US symbols fix
        // comma grouping and a dot decimal point whatever the device locale. For example,
        // 1234567.891 gives "1,234,567.89" and 1500.0 gives "1,500".
        DecimalFormat formatter = new DecimalFormat("###,###.##", new DecimalFormatSymbols(Locale.US));
        return formatter.format(number);
    }

    // Get localized resources based on the locale
    public static Resources getLocalizedResources(Context context, Locale locale) {
        Configuration conf = context.getResources().getConfiguration();
        // Copies the configuration so that setLocale does not change the Configuration object
        // owned by the context's own Resources.
        conf = new Configuration(conf);
        conf.setLocale(locale);
        // Only the new context carries the requested locale; the passed context keeps its own.
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    // Generate the row dynamically for the TableLayout
    public static void populateRow(Context context, int type, BalanceSheet balanceSheet, TableRow tableRow) {
        // Type 1 builds seven cells in this order: Madeen, Dain, currency, date, document name,
        // record number, notes.
        if (type == 1) {
            for (int x = 0; x < 7; x++) {
                TextView TV1 = new TextView(context);
                TV1.setGravity(Gravity.CENTER);
                TV1.setPadding(60, 30, 60, 30);
                TV1.setTextColor(Color.BLACK);
                // When notes are exactly the text "null", every cell in the row gets the middle
                // style with white text, which sets the row apart from ordinary entries.
                if (balanceSheet.getNotes().equals("null")) {
                    TV1.setBackgroundResource(R.drawable.table_middle_style);
                    TV1.setTextColor(Color.WHITE);
                } else {
                    TV1.setBackgroundResource(R.drawable.table_row_style);
                }
                switch (x) {
                    case 0:
                        TV1.setText(formatNumber(balanceSheet.getMadeen()));
                        tableRow.addView(TV1);
                        break;
                    case 1:
                        TV1.setText(formatNumber(balanceSheet.getDain()));
                        tableRow.addView(TV1);
                        break;
                    case 2:
                        TV1.setText(balanceSheet.getCurrencyName());
                        tableRow.addView(TV1);
                        break;
                    case 3:
                        if (balanceSheet.getTheDate().contains("null") || balanceSheet.getTheDate().isEmpty()) {
                            TV1.setText("");
                        } else {
                            // Keeps the first ten characters, so a "YYYY-MM-DDThh:mm:ss" value
                            // shows only its date part. A non-empty date shorter than ten
                            // characters throws StringIndexOutOfBoundsException, which nothing
                            // here catches.
                            TV1.setText(balanceSheet.getTheDate().substring(0, 10));
                        }
                        tableRow.addView(TV1);
                        break;
                    case 4:
                        if (balanceSheet.getDocumentName().equals("null")) {
                            TV1.setText("");
                        } else {
                            TV1.setText(balanceSheet.getDocumentName());
                        }
                        tableRow.addView(TV1);
                        break;
                    case 5:
                        TV1.setText(balanceSheet.getRECORDNUMBER());
                        tableRow.addView(TV1);
                        break;
                    case 6:
                        try {
                            // A fixed width of 400 px with weight 0 keeps long notes wrapping
                            // inside the column instead of widening it. Any exception in this
                            // block is swallowed, which leaves the row with six cells.
                            TV1.setLayoutParams(new TableRow.LayoutParams(400, TableRow.LayoutParams.WRAP_CONTENT, 0));
                            if (balanceSheet.getNotes().equals("null")) {
                                TV1.setText("");
                            } else {
                                TV1.setText(balanceSheet.getNotes());
                            }
                            tableRow.addView(TV1);
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        } else if (type == 0) {
            // Type 0 builds three cells: currency, Madeen, Dain. The loop bound ends at x equal to
            // 2.
            for (int x = 0; x < 3; x++) {
                TextView TV1 = new TextView(context);
                TV1.setTextColor(Color.BLACK);
                TV1.setGravity(Gravity.CENTER);
                TV1.setPadding(60, 30, 60, 30);
                TV1.setBackgroundResource(R.drawable.table_row_style);
                switch (x) {
                    case 0:
                        TV1.setText(balanceSheet.getCurrencyName());
                        tableRow.addView(TV1); // Add TextView to TableRow.
                        break;
                    case 1:
                        TV1.setText(formatNumber(balanceSheet.getMadeen()));
                        tableRow.addView(TV1); // Add TextView to TableRow.
                        break;
                    case 2:
                        TV1.setText(formatNumber(balanceSheet.getDain()));
                        tableRow.addView(TV1); // Add TextView to TableRow.
                        break;
                    case 3:
                        TV1.setText(" ");
                        tableRow.addView(TV1); // Add TextView to TableRow.
                        break;
                }
            }
        } else if (type == 3) {
            // Type 3 builds eight cells: Madeen, Dain, balance, state, date, document name, record
            // number, notes.
            for (int x = 0; x < 8; x++) {
                TextView TV1 = new TextView(context);
                TV1.setGravity(Gravity.CENTER);
                TV1.setTextColor(Color.BLACK);
                TV1.setPadding(60, 30, 60, 30);
                TV1.setBackgroundResource(R.drawable.table_row_style);
                switch (x) {
                    case 0:
                        TV1.setText(formatNumber(balanceSheet.getMadeen()));
                        tableRow.addView(TV1);
                        break;
                    case 1:
                        TV1.setText(formatNumber(balanceSheet.getDain()));
                        tableRow.addView(TV1);
                        break;
                    case 2:
                        // The balance goes through string concatenation rather than formatNumber,
                        // so 1500.0 shows as "1500.0" instead of "1,500".
                        TV1.setText(balanceSheet.getBalance() + "");
                        tableRow.addView(TV1);
                        break;
                    case 3:
                        TV1.setText(balanceSheet.getState());
                        tableRow.addView(TV1);
                        break;
                    case 4:
                        if (balanceSheet.getTheDate().contains("null") || balanceSheet.getTheDate().isEmpty()) {
                            TV1.setText("");
                        } else {
                            TV1.setText(balanceSheet.getTheDate().substring(0, 10));
                        }
                        tableRow.addView(TV1);
                        break;
                    case 5:
                        // Type 3 shows the document name as stored, with no "null" check, unlike
                        // type 1.
                        TV1.setText(balanceSheet.getDocumentName());
                        tableRow.addView(TV1);
                        break;
                    case 6:
                        TV1.setText(balanceSheet.getRECORDNUMBER());
                        tableRow.addView(TV1);
                        break;
                    case 7:
                        try {
                            TV1.setLayoutParams(new TableRow.LayoutParams(400, TableRow.LayoutParams.WRAP_CONTENT, 0));
                            // Notes that are exactly "null" display as blank. As in type 1, a
                            // failure in this block drops the cell silently.
                            if (balanceSheet.getNotes().equals("null")) {
                                TV1.setText("");
                            } else {
                                TV1.setText(balanceSheet.getNotes());
                            }
                            tableRow.addView(TV1); // Add TextView to TableRow.
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        } else if (type == 2) {
            // Type 2 shows the M and D amounts for each currency, in pairs, then the notes.
            for (int x = 0; x < 9; x++) {
                // Every type 2 cell shares the plain row style; no row-level highlight depends on
                // the notes here.
                TextView TV1 = new TextView(context);
                TV1.setGravity(Gravity.CENTER);
                TV1.setTextColor(Color.BLACK);
                TV1.setPadding(60, 30, 60, 30);
                TV1.setBackgroundResource(R.drawable.table_row_style);
                switch (x) {
                    case 0:
                        TV1.setText(formatNumber(balanceSheet.getYemenyM()));
                        break;
                    case 1:
                        TV1.setText(formatNumber(balanceSheet.getYemenyD()));
                        break;
                    case 2:
                        TV1.setText(formatNumber(balanceSheet.getSoodyM()));
                        break;
                    case 3:
                        TV1.setText(formatNumber(balanceSheet.getSoodyD()));
                        break;
                    case 4:
                        TV1.setText(formatNumber(balanceSheet.getDolarM()));
                        break;
                    case 5:
                        TV1.setText(formatNumber(balanceSheet.getDolarD()));
                        break;
                    case 6:
                        TV1.setText(formatNumber(balanceSheet.getDrhmM()));
                        break;
                    case 7:
                        TV1.setText(formatNumber(balanceSheet.getDrhmD()));
                        break;
                    case 8:
                        TV1.setText(balanceSheet.getNotes());
                        break;
                }
                // Adding after the switch puts each of the nine cells into the row. Notes are
                // shown as stored, even when they read "null".
                tableRow.addView(TV1);
            }
        }
    }

}
