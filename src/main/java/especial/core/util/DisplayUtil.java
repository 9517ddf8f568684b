/*
 * Converts dp to pixels using the display density. dpToPixel rounds, while convertToPx truncates
 * through an int cast. For example, with density 1.5 and dp 3, dpToPixel gives 5 and convertToPx
 * gives 4.
 */
package especial.core.util;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtil {

    public static int dpToPixel(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int convertToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
