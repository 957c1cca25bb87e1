/*
 * Signs a fixed payload with private keys read from static byte fields and verifies each signature
 * with SHA256withRSA against the matching public key. One generated RSA pair is put into both key
 * fields, so the edition signature and the request signature can be checked with one public key.
 * The request path also fills the header map, and the failure test checks that null comes back and
 * no headers are added. Both key fields are reset after each test, so a key never carries over
 * into the next one.
 */
package com.torbedor.security;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JNISecurityTest {
    /**
     * The payload that is both signed and verified.
     */
    private static final byte[] DATA = "p1=a&p2=b".getBytes(StandardCharsets.UTF_8);

    @After
    public void clearKeys() {
        // The key fields are static and outlive a test, so the generated key must be removed
        // before the next one runs.
        EditionKeysB.DEJIAN_KEY = new byte[0];
        BuildInfo.KEY_FIRST = new byte[0];
    }

    private static boolean verifies(KeyPair kp, byte[] sig) throws Exception {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initVerify(kp.getPublic());
        s.update(DATA);
        return s.verify(sig);
    }

    @Test
    public void signsWithTheEditionKeyAndSignsRequestsWithHeaders() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit RSA pair is generated fresh for each run.
        gen.initialize(2048);
        KeyPair kp = gen.generateKeyPair();
        // getEncoded gives the private key in PKCS#8 form, the bytes placed in both key fields.
        EditionKeysB.DEJIAN_KEY = kp.getPrivate().getEncoded();
        BuildInfo.KEY_FIRST = kp.getPrivate().getEncoded();

        assertTrue(verifies(kp, JNISecurity.signEdition(JNISecurity.EDITION.DEJIAN, DATA)));

        Map<String, String> headers = new HashMap<>();
        // The time 1700000000123 ms becomes X-SIG-Sec "1700000000": the milliseconds are dropped
        // to whole seconds.
        assertTrue(verifies(kp, JNISecurity.signRequest(true, DATA, 1700000000123L, headers)));
        assertEquals("1", headers.get("X-SIG-Ver"));
        assertEquals("1700000000", headers.get("X-SIG-Sec"));
    }

    @Test
    public void noKeyOrBadInputGivesNull() {
        // A null edition gives null, not an exception.
        assertNull(JNISecurity.signEdition(null, DATA));
        // No key is installed for KAKAN in this test, so signing returns null.
        assertNull(JNISecurity.signEdition(JNISecurity.EDITION.KAKAN, DATA));
        // placeholder (empty) key: the key factory fails in the native call
        assertNull(JNISecurity.signEdition(JNISecurity.EDITION.DEJIAN, DATA));
        Map<String, String> headers = new HashMap<>();
        // With false as the first argument the call returns null and puts nothing into the header
        // map.
        assertNull(JNISecurity.signRequest(false, DATA, 1L, headers));
        assertTrue(headers.isEmpty());
    }
}
