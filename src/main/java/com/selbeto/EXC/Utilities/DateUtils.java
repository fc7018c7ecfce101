package com.selbeto.EXC.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts as the server takes them: yyyy-MM-dd with Latin digits (Locale.US).
 */
public class DateUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /** Today, yyyy-MM-dd. */
    public static String getCurrentDate() {
        return format(DATE_PATTERN, new Date());
    }

    /** The date the lists start from when their filters are cleared: today. */
    public static String getDefaultDate() {
        return getCurrentDate();
    }

    /** Date and time, e.g. for login_time. */
    public static String now() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** Date and time in the server's date form (as the transfer lists hand their dates to receipts). */
    public static String currentDate() {
        return format("yyyy-MM-dd'T'HH:mm:ss", new Date());
    }

    /**
     * Brings a date text to yyyy-MM-dd: Arabic-Indic digits become Latin digits, '/' becomes '-'
     * and day and month get two digits. A text that is not such a date comes back with only the
     * digits and separators changed.
     */
    public static String convertDate(String date) {
        StringBuilder builder = new StringBuilder();
        // Surrounding spaces are dropped before the digits are converted.
        for (char c : date.trim().toCharArray()) {
            // Both Arabic-Indic digits (U+0660–0669) and Extended Arabic-Indic digits
            // (U+06F0–06F9) become ASCII digits.
            if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + c - '\u0660');
            } else if (c >= '\u06F0' && c <= '\u06F9') {
                c = (char) ('0' + c - '\u06F0');
            } else if (c == '/') {
                c = '-';
            }
            builder.append(c);
        }
        String text = builder.toString();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.US);
            // Strict parsing returns an impossible day as converted text instead of rolling it
            // into the next month.
            dateFormat.setLenient(false);
            // Parsing and formatting again pads day and month, e.g. day 7 becomes 07. parse reads
            // only the start of the text, so a trailing time such as "T10:00:00" is dropped.
            return dateFormat.format(dateFormat.parse(text));
        } catch (ParseException e) {
            return text;
        }
    }

    /** The date in a yyyy-MM-dd text, or null when the text holds none. */
    public static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(convertDate(date));
        } catch (ParseException e) {
            return null;
        }
    }

    /** The month of a date as yyyy-MM; empty for no date. */
    public static String formatMonth(Date date) {
        return date == null ? "" : format("yyyy-MM", date);
    }

    private static String format(String pattern, Date date) {
        // A new SimpleDateFormat is made on each call because it is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
