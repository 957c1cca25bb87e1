// Stand-in for the union-game SDK (com.ss.union.game.sdk): its ad module and app-log service are not here.
package com.ss.union.game.sdk.common.util;

/** The SDK's string decryption is not part of this build: every call fails. */
public class StringCrypto {
    public static String decrypt(String secret) {
        throw new UnsupportedOperationException("string decryption is not available");
    }
}
