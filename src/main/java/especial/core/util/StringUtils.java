package especial.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * StringUtils class contains methods that provide a set of String transformation functions.
 */

public class StringUtils {
    public static final String separator = "##";

    /**
     * Checks whether the given input string is empty or null.
     *
     * @param desc String that needs to be processed.
     * @return true/false based on the validation.
     */
    public static boolean isEmpty(String desc) {
        // Null, whitespace-only text and the word "null" with or without surrounding spaces all
        // count as empty. For example, " null " gives true.
        return desc != null && desc.trim().length() > 0 && !desc.trim().equals("null") ? false : true;
    }

    /**
     * Every element is joined, and null entries appear as "null". An empty array gives "".
     */
    public static String toString(String[] list, String seperator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0, count = list.length; i < count; i++) {
            if (i > 0)
                builder.append(seperator);
            builder.append(list[i]);
        }
        return builder.toString();
    }

    /**
     * Null elements are skipped without leaving an empty slot: [a, null, b] with "," gives "a,b".
     */
    public static String join(List list, String delemiter) {
        String loopDelim = "";
        StringBuffer buf = new StringBuffer("");

        for (Object s : list) {
            if (s != null) {
                buf.append(loopDelim).append(s);
                loopDelim = delemiter;
            }
        }

        return buf.toString();
    }


    /**
     * Converts the first letter of String to Uppercase
     *
     * @param s String that needs to be processed.
     * @return Capitlized String of the given input.
     */
    public static String capitalize(String s) {
        // Only the first character is upper-cased; the rest is kept as given.
        return (s == null || s.equals(""))
                ? ""
                : s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Converts the String to SimpleDate format of dd MMM yyyy.
     *
     * @param serverDate String that needs to be processed.
     * @return Parsed String of the given input.
     */
    public static String parseDate(String serverDate) {
        String output = null;
        try {
            if (serverDate.contains("\\+"))
                serverDate = serverDate.split("\\+")[0];

            // parse() reads from the start and ignores any trailing text after the seconds. On any
            // failure the trace is printed and null is returned. The month name in the output
            // follows the default locale.
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date dt = input.parse(serverDate);
            SimpleDateFormat output2 = new SimpleDateFormat("dd MMM yyyy");
            output = output2.format(dt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String removeCharAndNumbers(String s) {
        return s.replaceAll("[^A-Za-z ]", "");
    }
}
