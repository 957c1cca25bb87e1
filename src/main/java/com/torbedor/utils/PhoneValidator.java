/*
 * Returns true only when the whole string is eleven digits: 1, then one of 3–9, then nine digits;
 * null throws.
 */
package com.torbedor.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneValidator {

    private static final String phoneRegex = "^1[3456789]\\d{9}$";

    public static boolean isValidPhoneNumber(String phone) {
        Pattern r = Pattern.compile(phoneRegex);
        Matcher m = r.matcher(phone);
        return m.matches();
    }

}
