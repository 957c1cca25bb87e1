/*
 * Stores tokens in SPHelperTemp under one key per slot; for example, slot 2 goes under
 * "token_store_2".
 */
package com.torbedor.iReader.app;

import com.torbedor.iReader.DB.SPHelperTemp;

/** A second copy of the access tokens, by slot. */
public class TokenStore {

    private static String key(int slot) {
        return "token_store_" + slot;
    }

    public static boolean has(int slot) {
        return !get(slot).isEmpty();
    }

    public static String get(int slot) {
        return SPHelperTemp.getInstance().getString(key(slot), "");
    }

    public static void save(int slot, String token) {
        SPHelperTemp.getInstance().setString(key(slot), token);
    }

    public static void remove(int slot) {
        // Writes an empty token rather than deleting the key, and has treats that the same as a
        // token that was never saved.
        save(slot, "");
    }
}
