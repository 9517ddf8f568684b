/*
 * Validates input fields inside a view tree against rules written as JSON in each field's tag,
 * such as {"name":"Email","validate":["required","email"]}. validateForm walks the children
 * recursively, and validateView parses the tag. The private validate overloads dispatch by view
 * type and look each rule name up in the rules map to choose a check. Failing EditText checks show
 * a message through setError, and the walk stops at the first failing child and focuses it. The
 * static primary_mobile links the mobile and alt_mobile rules, so the primary number must be
 * validated before the alternate one, in the same run or an earlier one.
 */
package com.evlanix.android.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlanix.android.view.AnimatedEditText;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormValidator {

    /**
     * Rule codes used as switch labels; landmark and state have no case in either switch, so they
     * always pass.
     */
    private static final int REQUIRED = 1;
    private static final int EMAIL = 2;
    private static final int PINCODE = 3;
    private static final int MOBILE = 4;
    private static final int CREDIT_CARD = 5;
    private static final int MM = 6;
    private static final int YYYY = 7;
    private static final int ADDRESS = 8;
    private static final int NAME = 9;
    private static final int CITY = 10;
    private static final int ALT_MOBILE = 11;
    private static final int LANDMARK = 12;
    private static final int STATE = 13;
    /**
     * Holds the last ten digits of the field named "Mobile Number" once it passes the length check
     * of the mobile rule; it is kept across calls and read by the alt_mobile rule.
     */
    private static String primary_mobile = "";

    /**
     * Maps the rule names used in tags to the codes above. A name missing from this map makes
     * rules.get return null, and unboxing that null in a switch throws NullPointerException.
     */
    private static final HashMap<String,Integer> rules = new HashMap<String,Integer>();
    static {
        rules.put("required",REQUIRED);
        rules.put("email", EMAIL);
        rules.put("pincode",PINCODE);
        rules.put("mobile",MOBILE);
        rules.put("alt_mobile", ALT_MOBILE);
        rules.put("credit_card", CREDIT_CARD);
        rules.put("address", ADDRESS);
        rules.put("mm", MM);
        rules.put("yyyy", YYYY);
        rules.put("name", NAME);
        rules.put("city", CITY);
        rules.put("landmark", LANDMARK);
        rules.put("state", STATE);
    }

    /**
     * The argument must be a ViewGroup or the cast throws. valid is reassigned for each child, but
     * the loop breaks on the first false, so the result is false only when some field failed.
     * Untagged children and other view types pass. Nested groups recurse, and a nested failure
     * also makes that group request focus after the inner call has focused the failing field.
     */
    public static boolean validateForm(View view) {
        ViewGroup viewGroup = (ViewGroup) view;
        int numChilds = viewGroup.getChildCount();
        boolean valid = true;

        for (int i = 0; i < numChilds; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof EditText) {
                EditText childEdit = (EditText) child;
                Object tag = childEdit.getTag();
                if (tag != null) {
                    // Logging only; the tag is parsed separately in validateView.
                    Log.d("CreditsDialog", "Form2-tag:" + tag.toString());
                }
                valid = validateView((EditText) child);
            } else if (child instanceof AnimatedEditText) {
                AnimatedEditText childEdit = (AnimatedEditText) child;
                Object tag = childEdit.getTag();
                if (tag != null) {
                    Log.d("CreditsDialog", "Form2-tag:" + tag.toString());
                }
                valid = validateView((AnimatedEditText) child);
            }
            else if (child instanceof Spinner) {
                valid = validateView((Spinner) child);
            }
            else if(child instanceof ViewGroup){
                valid = validateForm(child);
            }

            if (!valid) {
                child.requestFocus();
                break;
            }
        }
        return valid;
    }

    /**
     * Returns true when the tag is null, is not valid JSON, or lacks "validate" or "name", because
     * the JSONException is caught and printed. Rules run in array order and the first failure
     * returns at once, so its error message is not overwritten by later rules.
     */
    public static boolean validateView(View view){
        Object tag = null;

        if (view instanceof EditText) {
            EditText viewEdit = (EditText) view ;
            tag = viewEdit.getTag();
        }
        else{
            tag = view.getTag();
        }

        if (tag != null) {
            try {
                JSONObject rulesObject = JSONObjectInstrumentation.init(tag.toString());
                JSONArray validate = rulesObject.getJSONArray("validate");
                if (validate != null) {
                    String name = rulesObject.getString("name");
                    for (int i = 0; i < validate.length(); i++) {
                        if (!validate(view, validate.getString(i), name)){
                            return false;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * EditText is tested first, so any subclass of it goes to the EditText overload. An
     * AnimatedEditText is checked through its inner EditText, and all other view types pass.
     */
    private static boolean validate(View view, String rule, String name){
        if (view instanceof EditText) {
            EditText viewEdit = (EditText) view ;
            return validate(viewEdit, rule, name);
        }else if (view instanceof Spinner) {
            Spinner viewEdit = (Spinner) view ;
            return validate(viewEdit, rule, name);
        }else if (view instanceof AnimatedEditText) {
            AnimatedEditText viewEdit = (AnimatedEditText) view ;
            return validate(viewEdit.getEditText(), rule, name);
        }
        return true;
    }

    /**
     * Runs one rule against the field's text. Every passing rule clears the field's error, which
     * removes a message left by an earlier failed run.
     */
    private static boolean validate(EditText view, String rule, String name){
        boolean valid = true;
        String value  =     view.getText().toString();
        switch (rules.get(rule)){
            case REQUIRED:
                if(value == null || value.trim().length() == 0){
                    valid = false;
                    view.setError(name + " is required");
                }
                break;
            case EMAIL:
                // An ending ".con" or any one of these substrings fails the email, even when the
                // regex would accept it.
                if ((value != null) && (value.endsWith(".con")) || (value.contains("@anonymous-users.example")) || value.contains("@facebook.com")) {
                    valid = false;
                }
                if(!isValidEmailAddress(value)){
                    valid = false;
                }

                if(!valid) {
                    view.setError(name + " is invalid");
                }

                break;
            case PINCODE:

                // Only the length is checked: any value whose length is not exactly 6 fails,
                // including an empty one.
                if(value != null && (value.length() < 6 || value.length() > 6 )){
                    valid = false;
                    view.setError(name + " must be 6 digit");
                }

                break;
            case MOBILE:
                // An empty value passes this rule, so a tag also needs "required" to make the
                // number mandatory.
                if (value != null && !StringUtils.isEmpty(value)) {
                    value = value.trim();
                    int length = value.length();
                    // After trimming, three shapes are accepted: 10 characters, 12 starting with
                    // 91, or 11 starting with 0. For example, "919876543210" has length 12 and
                    // passes.
                    if(!(length == 10 || (length == 12 && value.startsWith("91")) || (length == 11 && value.startsWith("0"))) ){
                        valid = false;
                        view.setError(name + " is invalid");
                    }
                    if(valid) {
                        // Keeps the last ten characters in every accepted shape, so "919876543210"
                        // and "09876543210" both become "9876543210".
                        String phoneNumber = value.substring(value.length() - 10);
                        if (name.equals("Mobile Number")) {
                            primary_mobile = phoneNumber;
                        }
                        Character startingDigit = phoneNumber.charAt(0);
                        // The first of those ten must be in the configured list, which defaults to
                        // 7, 8 or 9; for "9876543210" the '9' is found.
                        if (!Arrays.asList(AppConfig.getInstance().get("indian_mobile_number_stating_digits", "7,8,9").split(",")).contains(startingDigit.toString())) {
                            valid = false;
                            view.setError("Please enter a valid Indian mobile number");
                        }
                    }
                }


                break;

            case CREDIT_CARD:
                if(value != null && !CreditCardUtil.isValidNumber(value)){
                    valid = false;
                    view.setError(name + " is invalid");
                }
            break;

            case NAME:
                // The check uses containsSpecialCharacter's configurable pattern, so with the
                // default "O'Neil" fails because of the apostrophe.
                if(value != null && containsSpecialCharacter(value)){
                    valid = false;
                    view.setError("Special characters not allowed in name");
                }
                break;


            case CITY:
                if(value != null && containsSpecialCharacter(value)){
                    valid = false;
                    view.setError("Special characters not allowed in city");
                }
                break;

            case  ADDRESS:
                if(value != null){

                    // Both checks run. If the text is both shorter than 20 and an email address,
                    // the second message replaces the first; a 12-character address, for example,
                    // fails the first check.
                    if(value.length() < 20 ){
                        valid = false;
                        view.setError(name + " must be more than 20 character");
                    }
                    if(isValidEmailAddress(value)){
                        valid = false;
                        view.setError(name + " is invalid");
                    }

                }

                break;
            case ALT_MOBILE:
                // Compares the raw text with the stored ten digits, so the rule fails only on an
                // exact match; an empty value passes.
                if (value != null && !StringUtils.isEmpty(value) && value.equals(primary_mobile)) {
                    valid = false;
                    view.setError("Mobile numbers must be different ");
                }

            default:

        }
        if(valid) {
            view.setError(null);
        }
        return valid;
    }

    /**
     * Spinner rules read the selected item's text, so a selected item must exist. Errors appear on
     * the selected view, which must be a TextView for the cast, and unlike the EditText overload,
     * nothing is cleared on success.
     */
    private static boolean validate(Spinner view, String rule, String name){
        boolean valid = true;
        String value  = view.getSelectedItem().toString();
        switch (rules.get(rule)){
            case REQUIRED:
                if(value == null || value.trim().length() == 0){
                    valid = false;
                    ((TextView)view.getSelectedView()).setError(name + " is required");
                }
                break;
            case MM:
            case YYYY:
                // The month and year rules each reject both placeholder texts, compared ignoring
                // case, so a selected "MM" or "YYYY" entry fails.
                if(value.equalsIgnoreCase("mm") || value.equalsIgnoreCase("yyyy")){
                    valid = false;
                    ((TextView)view.getSelectedView()).setError(name + " is required");
                }
                break;
            default:

        }
        return valid;
    }


    public static boolean isValidEmailAddress(String email){
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    public static boolean containsSpecialCharacter(String s) {
        // The pattern is read from AppConfig on each call. With the default, find returns true if
        // any character, ignoring case, is not a letter, digit, dot or space.
        Pattern p = Pattern.compile(AppConfig.getInstance().get("valid_name_chars_exp", "[^a-z0-9. ]"), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(s);
        return m.find();
    }

}
