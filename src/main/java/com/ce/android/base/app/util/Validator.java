/*
 * Static checks for form input; each returns only a boolean.
 */
package com.ce.android.base.app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

    public static boolean isValidEmail(String email) {

        // Needs a non-null email. The regex allows one '@' and requires a dotted domain ending in
        // at least two word characters. The second test runs only after a match and rejects a
        // domain starting with '-', as in a@-b.com.
        return (email.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w-]+\\.)+[\\w]+[\\w]$") && email.charAt(email.indexOf("@") + 1) != '-');
    }

    public static boolean isEmpty(String text){
        return text == null || text.equals("");
    }

    public static boolean isValidPassword(String passwrd) {
        return !isEmpty(passwrd);
    }

    public static boolean isValidPasswordPattern(String password) {
        // Needs a lowercase letter, an uppercase letter, a digit and one listed symbol, with at
        // least 8 characters drawn from those sets. Abcdef1! passes; abcdef1! fails.
        String pattern = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[<>\\[|_\"()\\]/$@$!%*?&#{};:.,~^+=-])[A-Za-z\\d<>\\[|_\"()\\]/$@$!%*?&#{};:.,~^+=-]{8,}";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(password);
        return matcher.matches();
    }

    public static boolean isValidPostalCode(String postalValue) {
        // Total length 5 to 15, starting with a letter or digit.
        String pattern = "^[0-9a-zA-Z][0-9a-zA-Z\\s\\.\\-_,:]{4,14}$";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(postalValue);
        return matcher.matches();
    }

    public static boolean isValidZipCode(String zipCode,int zipCodeLength){

        return zipCode.length() <= zipCodeLength;
    }

    public static boolean isValidPhoneNumber(String phoneNumber){
        return phoneNumber.length() >= 10;
    }
}
