/*
 * Small static helpers for capitalizing, HTML-to-text conversion, date reformatting, emptiness
 * checks and joining.
 */
package com.evlanix.android.util;

import java.util.List;

public class StringUtils {

  public static String capitalize(String s) {
    if (s == null) return null;
    // Only the first character is upper-cased. s must be non-empty, or substring(0,1) throws.
    return s.substring(0,1).toUpperCase() + s.substring(1);
  }

  // Blank strings and the text "null" count as empty
  public static String convertFromHtml(String html) {
    // fromHtml drops tags and decodes entities, so "<b>a &amp; b</b>" becomes "a & b".
    return html == null ? null : android.text.Html.fromHtml(html).toString();
  }

  public static String parseDate(String date) {
    try {
      // Input in yyyy-MM-dd form comes out as dd MMM yyyy with English month abbreviations.
      // Unparseable input is returned unchanged, and null returns null.
      java.util.Date parsed = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(date);
      return new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.US).format(parsed);
    } catch (java.text.ParseException | NullPointerException e) {
      return date;
    }
  }

  public static boolean isEmpty(String s) {
    // Returns true for null, whitespace-only text, and " null " after trimming.
    return s != null && s.trim().length() > 0 && !"null".equals(s.trim()) ? false : true;
  }

  public static final String separator = "##";

  public static String toString(String[] array, String separator) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0, il = array.length; i < il; i++) {
      if (i > 0) {
        sb.append(separator);
        
      }
      sb.append(array[i]);
    }

    return sb.toString();
  }


  public static String join(List list, String delim) {
      String loopDelim = "";
      StringBuffer buf = new StringBuffer("");

    // The delimiter goes before each kept item, so null items leave no doubled delimiter: [a,
    // null, b] joined with "," gives "a,b".
    for(Object s : list) {
        if (s != null)
        {
            buf.append(loopDelim).append(s);
            loopDelim = delim;
        }

    }

    return buf.toString();
  }
}
