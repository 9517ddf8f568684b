/*
 * Card helpers for checkout: getIssuer names the card network from the number's leading digits,
 * validateCardNumber runs the Luhn checksum, validateCvv checks the CVV length for that network,
 * and initializeIssuers fills the map from network to the icon used for display.
 */
package com.evlanix.android.cart;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;

import com.evlanix.android.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Cards {
    public static final Map<String, Drawable> ISSUER_DRAWABLE = new HashMap<>();
    /**
     * Insertion order is the match order and the first match wins, so narrower prefixes come
     * first: 504435 also starts with 50 and 6011 with 60, which the MAES pattern would otherwise
     * claim.
     */
    private static final Map<String, Pattern> ISSUERS = new LinkedHashMap<>();

    static {
        ISSUERS.put("SMAE", Pattern.compile("^(504435|504645|504775|504809|504993|600206|603845|622018)"));
        ISSUERS.put("AMEX", Pattern.compile("^3[47]"));
        ISSUERS.put("DINR", Pattern.compile("^3(0[0-5]|[689])"));
        ISSUERS.put("DISC", Pattern.compile("^6(011|5)"));
        ISSUERS.put("RUPAY", Pattern.compile("^(508[5-9]|6069[89]|652[12])"));
        ISSUERS.put("MAES", Pattern.compile("^(50|5[6-8]|6[0-9])"));
        ISSUERS.put("MAST", Pattern.compile("^(5[1-5]|2[2-7])"));
        ISSUERS.put("VISA", Pattern.compile("^4"));
    }

    /**
     * ISSUER_DRAWABLE stays empty until this runs; RUPAY shares the Mastercard icon and SMAE the
     * Maestro icon.
     */
    public static void initializeIssuers(FragmentActivity activity, Resources resources) {
        ISSUER_DRAWABLE.put("VISA", resources.getDrawable(R.drawable.dortarix_vbv, activity.getTheme()));
        ISSUER_DRAWABLE.put("MAST", resources.getDrawable(R.drawable.dortarix_mastercard, activity.getTheme()));
        ISSUER_DRAWABLE.put("RUPAY", resources.getDrawable(R.drawable.dortarix_mastercard, activity.getTheme()));
        ISSUER_DRAWABLE.put("MAES", resources.getDrawable(R.drawable.dortarix_maestro, activity.getTheme()));
        ISSUER_DRAWABLE.put("SMAE", resources.getDrawable(R.drawable.dortarix_maestro, activity.getTheme()));
        ISSUER_DRAWABLE.put("AMEX", resources.getDrawable(R.drawable.dortarix_amex, activity.getTheme()));
        ISSUER_DRAWABLE.put("DINR", resources.getDrawable(R.drawable.dortarix_diners_club, activity.getTheme()));
        ISSUER_DRAWABLE.put("DISC", resources.getDrawable(R.drawable.dortarix_discover, activity.getTheme()));
    }

    public static String getIssuer(String cardNumber) {
        for (Map.Entry<String, Pattern> issuer : ISSUERS.entrySet()) {
            if (issuer.getValue().matcher(cardNumber).find()) {
                return issuer.getKey();
            }
        }
        // A number that matches no prefix, including an empty one, yields an empty string.
        return "";
    }

    public static boolean validateCardNumber(String cardNumber) {
        // Only 12 to 19 plain digits pass, so a number with spaces or dashes fails here.
        if (!cardNumber.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < cardNumber.length(); i++) {
            int digit = cardNumber.charAt(cardNumber.length() - 1 - i) - '0';
            // Every second digit from the right is doubled, with 9 taken off when the result is
            // over 9. For 4111111111111111, the eight undoubled ones give 8, the seven doubled
            // ones give 14 and the doubled leading 4 gives 8, so the sum is 30 and the number is
            // valid.
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public static boolean validateCvv(String cardNumber, String cvv) {
        return cvv.matches("AMEX".equals(getIssuer(cardNumber)) ? "\\d{4}" : "\\d{3}");
    }
}
