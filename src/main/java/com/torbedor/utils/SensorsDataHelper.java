/*
 * Builds strings of random decimal digits from one shared SecureRandom.
 */
package com.torbedor.utils;

import java.security.SecureRandom;

public class SensorsDataHelper {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A string of [length] random digits. */
    public static String putFromBundle(int length) {
        // A length of 0 gives an empty string, and a negative length throws
        // NegativeArraySizeException here.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }
}
