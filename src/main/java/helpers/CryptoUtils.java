/*
 * Hashes a string's UTF-8 bytes with MD5 into lowercase hex, giving null on failure.
 */
package helpers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CryptoUtils {
    /** The SDK's own cipher is not part of this build. */
    public static byte[] encrypt(byte[] input, String sdkName, String methodName) {
        throw new UnsupportedOperationException("SDK cipher is not available");
    }

    public static byte[] decrypt(byte[] input, String sdkName, String methodName) {
        throw new UnsupportedOperationException("SDK cipher is not available");
    }

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            // "%02x" prints each byte as two hex digits, with a signed -1 printed as "ff", so 16
            // digest bytes give 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
