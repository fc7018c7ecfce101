/*
 * Rounds the amount to hundredths and writes it in words. The whole part is split by thousand
 * scales, and each group is named with the singular, dual or plural scale word. The rest below a
 * thousand is written as hundreds, ones and tens, and all parts are joined by "و".
 */
package com.selbeto.EXC.Utilities;

/**
 * Writes an amount in Arabic words, e.g. 2350.5 -> "ألفان وثلاثمائة وخمسون وخمسون من مائة".
 */
public class AmountToWords {

    /**
     * Joiner that append puts between any two parts; the space separates words, and "و" attaches
     * to the next word.
     */
    private static final String AND = " و";

    private static final String[] ONES = {"", "واحد", "اثنان", "ثلاثة", "أربعة", "خمسة", "ستة", "سبعة",
            "ثمانية", "تسعة", "عشرة", "أحد عشر", "اثنا عشر", "ثلاثة عشر", "أربعة عشر", "خمسة عشر",
            "ستة عشر", "سبعة عشر", "ثمانية عشر", "تسعة عشر"};
    private static final String[] TENS = {"", "", "عشرون", "ثلاثون", "أربعون", "خمسون", "ستون", "سبعون",
            "ثمانون", "تسعون"};
    private static final String[] HUNDREDS = {"", "مائة", "مائتان", "ثلاثمائة", "أربعمائة", "خمسمائة",
            "ستمائة", "سبعمائة", "ثمانمائة", "تسعمائة"};

    /**
     * Checked from largest to smallest; a thousand billion or more goes through the
     * count-above-ten branch, e.g. 10^12 gives "ألف مليار".
     */
    private static final long[] SCALES = {1000000000L, 1000000L, 1000L};
    // Per scale: one, two, three to ten.
    private static final String[][] SCALE_NAMES = {
            {"مليار", "ملياران", "مليارات"},
            {"مليون", "مليونان", "ملايين"},
            {"ألف", "ألفان", "آلاف"}};

    /** The whole part in words, then the hundredths (if any) as "... من مائة". */
    public static String convert(double amount) {
        // Rounding to whole cents first keeps the two parts consistent, e.g. 7.25 becomes 725
        // cents, so whole 7 and fraction 25.
        long cents = Math.round(Math.abs(amount) * 100);
        long whole = cents / 100;
        int fraction = (int) (cents % 100);
        String words = whole == 0 ? "صفر" : wholeToWords(whole);
        if (fraction > 0) {
            words += AND + belowThousand(fraction) + " من مائة";
        }
        // The sign is added only when something nonzero remains after rounding, so -0.001 reads as
        // "صفر".
        return amount < 0 && cents > 0 ? "سالب " + words : words;
    }

    private static String wholeToWords(long number) {
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < SCALES.length; i++) {
            long count = number / SCALES[i];
            number %= SCALES[i];
            // A count of 1 or 2 uses the singular or dual word alone, 3 to 10 puts the number
            // before the plural, and more than 10 writes the count recursively before the
            // singular, e.g. 15000 gives "خمسة عشر ألف".
            if (count == 1) {
                append(words, SCALE_NAMES[i][0]);
            } else if (count == 2) {
                append(words, SCALE_NAMES[i][1]);
            } else if (count >= 3 && count <= 10) {
                append(words, ONES[(int) count] + " " + SCALE_NAMES[i][2]);
            } else if (count > 10) {
                append(words, wholeToWords(count) + " " + SCALE_NAMES[i][0]);
            }
        }
        if (number > 0) {
            append(words, belowThousand((int) number));
        }
        return words.toString();
    }

    private static String belowThousand(int number) {
        StringBuilder words = new StringBuilder();
        append(words, HUNDREDS[number / 100]);
        number %= 100;
        if (number < 20) {
            append(words, ONES[number]);
        } else {
            // Ones come before tens, as Arabic reads them, so 25 gives "خمسة وعشرون"; a zero unit
            // is skipped by append, so 50 gives "خمسون".
            append(words, ONES[number % 10]);
            append(words, TENS[number / 10]);
        }
        return words.toString();
    }

    private static void append(StringBuilder words, String part) {
        // Empty parts such as ONES[0] add nothing, and no extra "و" either.
        if (part.isEmpty()) {
            return;
        }
        if (words.length() > 0) {
            words.append(AND);
        }
        words.append(part);
    }
}
