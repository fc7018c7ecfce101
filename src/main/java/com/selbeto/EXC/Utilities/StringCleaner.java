package com.selbeto.EXC.Utilities;

/**
 * Cleans a server reply before it is read as JSON.
 */
public class StringCleaner {

    /** Drops backslashes and control characters (line breaks, tabs) left around or inside the JSON. */
    public static String cleanSymbols(String text) {
        // Every backslash goes, escapes included; control characters go anywhere in the text, and
        // trim then drops spaces at the ends.
        return text.replace("\\", "").replaceAll("\\p{Cntrl}", "").trim();
    }

    /** Decodes the HTML entities a reply may carry for quotes and signs; "&amp;" last, one level per call. */
    public static String cleanEntities(String text) {
        // "&amp;" goes last, so "&amp;quot;" becomes "&quot;", not a quote.
        return text.replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
