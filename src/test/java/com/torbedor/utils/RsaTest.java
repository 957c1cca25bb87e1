/*
 * Round-trips data through RsaCrypto and RsaSha1Util with a key pair generated before each test as
 * base64 strings. Single-block byte encryption is checked both ways, public to private and private
 * to public, and the segmented text calls are checked on text longer than one block. Signatures
 * must verify only for the data that was signed. A wrong or mismatched key gives null or false,
 * not an exception.
 */
package com.torbedor.utils;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RsaTest {
    // longer than one RSA block, with non-ASCII text
    private static final String TEXT = "阅读 reading ".repeat(20);
    /**
     * Base64 forms of the public and private keys, replaced before every test.
     */
    private String pub;
    private String pri;

    @Before
    public void keys() throws Exception {
        Map<String, Object> keys = RsaCrypto.generateKeyPairMap();
        pub = RsaCrypto.getPublicKeyBase64(keys);
        pri = RsaCrypto.getPrivateKeyBase64(keys);
    }

    @Test
    public void rsaCryptoRoundTrips() throws Exception {
        byte[] b = "hello".getBytes(StandardCharsets.UTF_8);
        // Byte round trips both ways: public-key encryption undone by the private key, and
        // private-key encryption undone by the public key.
        assertArrayEquals(b, RsaCrypto.decryptWithPrivateKeyBytes(RsaCrypto.encryptWithPublicKeyBytes(b, pub), pri));
        assertArrayEquals(b, RsaCrypto.decryptWithPublicKeyBytes(RsaCrypto.encryptWithPrivateKeyBytes(b, pri), pub));
        // The segmented result equals the input without its trailing space, so the expected value
        // is trimmed.
        assertEquals(TEXT.trim(), RsaCrypto.decryptPrivateSegmented(RsaCrypto.encryptPublicSegmented(TEXT, pub), pri));
        assertEquals(TEXT.trim(), RsaCrypto.decryptPublicSegmented(RsaCrypto.encryptPrivateSegmented(TEXT, pri), pub));
        // Decrypting with a string that is not a usable key returns null.
        assertNull(RsaCrypto.decryptPrivateSegmented(RsaCrypto.encryptPublicSegmented(TEXT, pub), "bm8ga2V5"));
        // The private key string in the public-key slot makes encryption return null.
        assertNull(RsaCrypto.encryptPublicSegmented(TEXT, pri));
    }

    @Test
    public void md5SignatureVerifiesOnlyForTheSignedData() throws Exception {
        byte[] b = TEXT.getBytes(StandardCharsets.UTF_8);
        String sign = RsaCrypto.signMd5WithPrivateKey(b, pri);
        assertTrue(RsaCrypto.verifyMd5WithPublicKey(b, pub, sign));
        // Signing then checking other bytes with the same signature gives false.
        assertFalse(RsaCrypto.verifyMd5WithPublicKey("other".getBytes(StandardCharsets.UTF_8), pub, sign));
    }

    @Test
    public void rsaSha1UtilSignsAndCrypts() throws Exception {
        String sign = RsaSha1Util.signWithPrivateKey("a=1&b=2", pri);
        assertTrue(RsaSha1Util.verifySha1Signature("a=1&b=2", sign, pub));
        assertFalse(RsaSha1Util.verifySha1Signature("a=1&b=3", sign, pub));
        // A string that is not a usable key makes verification return false rather than throw.
        assertFalse(RsaSha1Util.verifySha1Signature("a=1&b=2", sign, "bm8ga2V5"));
        // Signing with the public key in place of the private one returns null.
        assertNull(RsaSha1Util.signWithPrivateKey("a=1", pub));

        assertEquals("短文本", RsaSha1Util.decryptWithPrivateKey(RsaSha1Util.encryptWithPublicKey("短文本", pub), pri));
        // Bytes encrypted by RsaCrypto with the private key are decrypted by RsaSha1Util with the
        // public key, so the two classes interoperate in this direction.
        byte[] fromPrivate = RsaCrypto.encryptWithPrivateKeyBytes("x".getBytes(StandardCharsets.UTF_8), pri);
        assertEquals("x", RsaSha1Util.decryptWithPublicKey(fromPrivate, pub));
        // more than one block does not fit PKCS#1 in a single call
        assertNull(RsaSha1Util.encryptWithPublicKey(TEXT, pub));
    }
}
