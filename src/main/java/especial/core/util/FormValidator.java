package especial.core.util;

import android.widget.EditText;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FormValidator class facilitates the validation of fields in the form.
 */

public class FormValidator {

    /**
     * Rule codes for validate(); each call checks a single rule, so a field that needs several
     * rules is validated once per code.
     */
    public static final int REQUIRED = 1; // validation for required field
    public static final int EMAIL = 2; // validation for valid email
    public static final int PINCODE = 3; // validation for valid pincode
    public static final int MOBILE = 4; // validation for valid mobile number
    public static final int ADDRESS = 8; // validation for valid address
    public static final int NAME = 9;    // validation for valid name
    public static final int CITY = 10;   // validation for valid city

    /**
     * Validates the input parameters based on the rule and provides the input field name to the error message
     *
     * @param view      EditText view whose text should be validated.
     * @param rulename  Indicates the rule to be used for validation.
     * @param fieldName String variable indicating name of the field.
     * @return true/false based on the validation.
     */
    public static boolean validate(EditText view, int rulename, String fieldName) {
        EditText inputFiled = view;
        boolean result = true;
        String dataText = inputFiled.getText().toString();

        // A rule code not listed below leaves result true, so the call passes and clears any error
        // on the field.
        switch (rulename) {
            case REQUIRED:
                if (dataText == null || dataText.trim().length() == 0) {
                    result = false;
                    view.setError(fieldName + " is required");
                }
                break;

            case EMAIL:

                // Addresses ending in ".con" or containing these domains are rejected even when
                // they match the pattern checked next.
                if (dataText != null && dataText.endsWith(".con") || dataText.contains("@anonymous-user.example") ||
                        dataText.contains("@facebook.com")) {
                    result = false;
                }

                // Both checks can only clear result, so either failure is enough, and both give
                // the same "is invalid" message.
                if (!isValidEmailAddress(dataText))
                    result = false;

                if (!result)
                    view.setError(fieldName + " is invalid");

                break;

            case PINCODE:
                if (dataText != null) {
                    // Only the length is checked. Any six characters pass, and any other length
                    // gets the "must be 6 digit" error.
                    if (dataText.length() >= 6 && dataText.length() <= 6) {
                        if (dataText.length() <= 9 && dataText.length() >= 4) {

                        } else {
                            result = false;
                            view.setError(fieldName + " is invalid");
                        }

                    } else {
                        result = false;
                        view.setError(fieldName + " must be 6 digit");
                    }
                }
                break;

            case MOBILE:

                if (dataText != null) {

                    dataText = dataText.trim();
                    int mobileNumLength = dataText.length();

                    // Accepted lengths after trimming are 10, 12 starting with "91", or 11
                    // starting with "0". For example, "919876543210" has 12 characters.
                    if (!(mobileNumLength == 10 ||
                            (mobileNumLength == 12 && dataText.startsWith("91")) ||
                            (mobileNumLength == 11 && dataText.startsWith("0")))) {
                        result = false;
                        view.setError(fieldName + " is invalid");
                    }

                    if (result) {
                        // Every accepted form ends in the ten-digit number, so the last ten
                        // characters give its first digit. For example, "09876543210" gives '9'.
                        String lastTenDigits = dataText.substring(dataText.length() - 10);
                        Character firstDigit = lastTenDigits.charAt(0);
                        // Allowed first digits come from config as a comma-separated list,
                        // defaulting to 7, 8 and 9. Entries are compared as whole strings, so "7,
                        // 8" would not match '8'.
                        String validStartingDigits = AppConfig.getInstance().get("indian_mobile_number_stating_digits",
                                "7,8,9");
                        if (!Arrays.asList(validStartingDigits.split(",")).contains(firstDigit.toString())) {
                            result = false;
                            view.setError("Please enter a valid Indian mobile number");
                        }
                    }
                }
                break;


            case ADDRESS:
                if (dataText != null) {
                    // Only texts shorter than 20 characters fail, so a text of exactly 20 passes.
                    if (dataText.length() < 20) {
                        result = false;
                        view.setError(fieldName + " must be more than 20 character");
                    }
                    // An address that is entirely an email is rejected. This runs after the length
                    // check, so its message replaces the earlier one.
                    if (isValidEmailAddress(dataText)) {
                        result = false;
                        view.setError(fieldName + " is invalid");
                    }

                }

                break;

            case NAME:
                if (dataText != null) {
                    // Name and city share the same character rule from config.
                    if (containsSpecialCharacter(dataText)) {
                        result = false;
                        view.setError("Special characters not allowed in name");
                    }
                }

                break;

            case CITY:
                if (dataText != null) {
                    if (containsSpecialCharacter(dataText)) {
                        result = false;
                        view.setError("Special characters not allowed in city");
                    }
                }

                break;

        }

        // The error is cleared only on success, so the message set by a failing rule stays
        // visible.
        if (result) {
            view.setError(null);
        }

        return result;
    }

    /**
     * Validates email address String
     *
     * @param email String indicating email address.
     * @return true/false based on the validation.
     */
    public static boolean isValidEmailAddress(String email) {
        boolean result = true;
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        result = m.matches();
        return result;
    }

    /**
     * Checks for special characters in the string.
     *
     * @param name String to validate.
     * @return True if special characters are present or false if not.
     */
    public static boolean containsSpecialCharacter(String name) {
        // The default class matches anything except letters, digits, dot and space, ignoring case,
        // so "St. John" passes and "O'Neil" fails. find() needs only one such character anywhere.
        Pattern p = Pattern.compile((AppConfig.getInstance().get("valid_name_chars_exp", "[^a-z0-9. ]")), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(name);

        return m.find();
    }
}
