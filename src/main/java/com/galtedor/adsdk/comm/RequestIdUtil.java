/*
 * Makes request ids from a random UUID with its hyphens removed, leaving 32 hex digits.
 */
package com.galtedor.adsdk.comm;

import java.util.UUID;

public class RequestIdUtil {

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String newRequestId() {
        return newId();
    }
}
