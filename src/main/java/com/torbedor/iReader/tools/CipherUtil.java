/*
 * Encrypts with DES in ECB mode with PKCS5 padding, which rounds data up to whole 8-byte blocks:
 * 13 bytes become 16. encrypt returns raw bytes, while decrypt expects Base64 text.
 */
package com.torbedor.iReader.tools;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES with the 8-character key the account token carries. */
public class CipherUtil {

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec uses the first 8 key bytes and throws when there are fewer.
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return c;
    }

    public static byte[] encrypt(byte[] data, String key) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    /** Decrypts Base64 text to a UTF-8 string. */
    public static String decrypt(String base64Data, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(BASE64.decode(base64Data)), "UTF-8");
    }
}
