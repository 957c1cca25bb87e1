/*
 * Produces SHA256WithRSA signatures through native code loaded from the zywd library, catching
 * exceptions at each level and returning null instead of throwing them. signEdition creates the
 * Signature, signWithDefaultKeyFactory adds an RSA KeyFactory chosen by API level, and
 * signWithEditionKey maps the edition to key bytes from EditionKeysA, EditionKeysB or EditionKeysC
 * before calling native hash with the edition's ordinal. signRequest takes a separate path: it
 * builds the same Signature and KeyFactory itself, picks one of the two BuildInfo keys, and passes
 * the data, params and timestamp to native sr. The static initializer loads the library before
 * either native method can be reached.
 */
package com.torbedor.security;

import android.os.Build;

import java.security.KeyFactory;
import java.security.Signature;
import java.util.Map;

public class JNISecurity {
    public static final String KEY_ALGORITHM = "RSA";
    static final String SIGNATURE_ALGORITHM = "SHA256WithRSA";

    static {
        // Runs once, when the class is initialized; if the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown and the class is unusable.
        System.loadLibrary("zywd");
    }

    /**
     * Picks the key bytes for the edition and passes them, together with the edition's ordinal, to
     * native hash; any exception from hash is printed and turned into null.
     */
    private static byte[] signWithEditionKey(JNISecurity.EDITION edition,Signature signature, KeyFactory keyFactory, byte[] data) {
        try {
            byte[] keyData;
            switch(edition) {
            case YIMI_SANDBOX:
                keyData = EditionKeysA.YIMI_SANDBOX_KEY;
                break;
            case YIMI:
                keyData = EditionKeysA.YIMI_KEY;
                break;
            case SUKAN_SANBOX:
                keyData = EditionKeysA.SUKAN_SANDBOX_KEY;
                break;
            case SUKAN:
                keyData = EditionKeysA.SUKAN_KEY;
                break;
            case EVA_SANDBOX:
                keyData = EditionKeysA.EVA_SANDBOX_KEY;
                break;
            case EVA:
                keyData = EditionKeysA.EVA_KEY;
                break;
            case YIKAN_SANDBOX:
                keyData = EditionKeysA.YIKAN_SANDBOX_KEY;
                break;
            case YIKAN:
                keyData = EditionKeysA.YIKAN_KEY;
                break;
            case FENGYI_SANDBOX:
                keyData = EditionKeysA.FENGYI_SANDBOX_KEY;
                break;
            case FENGYI:
                keyData = EditionKeysA.FENGYI_KEY;
                break;
            case HAIWAI_SANDBOX:
                keyData = EditionKeysB.HAIWAI_SANDBOX_KEY;
                break;
            case HAIWAI:
                keyData = EditionKeysB.HAIWAI_KEY;
                break;
            case OPPO_SANDBOX:
                keyData = EditionKeysB.OPPO_SANDBOX_KEY;
                break;
            case OPPO:
                keyData = EditionKeysB.OPPO_KEY;
                break;
            case DAISUDIANDIAN_SANDBOX:
                keyData = EditionKeysB.DAISUDIANDIAN_SANDBOX_KEY;
                break;
            case DAISUDIANDIAN:
                keyData = EditionKeysB.DAISUDIANDIAN_KEY;
                break;
            case DEJIAN_SANDBOX:
                keyData = EditionKeysB.DEJIAN_SANDBOX_KEY;
                break;
            case DEJIAN:
                keyData = EditionKeysB.DEJIAN_KEY;
                break;
            case VIVO_SANDBOX:
                keyData = EditionKeysB.VIVO_SANDBOX_KEY;
                break;
            case VIVO:
                keyData = EditionKeysB.VIVO_KEY;
                break;
            case SHICHANG_SANDBOX:
                keyData = EditionKeysB.SHICHANG_SANDBOX_KEY;
                break;
            case SHICHANG:
                keyData = EditionKeysB.SHICHANG_KEY;
                break;
            case SCAN_SANDBOX:
                keyData = EditionKeysC.SCAN_SANDBOX_KEY;
                break;
            case SCAN_RELEASE:
                keyData = EditionKeysC.SCAN_RELEASE_KEY;
                break;
            case OVERSEA_SUBSCRIBE_SANDBOX:
                keyData = EditionKeysC.OVERSEA_SUBSCRIBE_SANDBOX_KEY;
                break;
            case OVERSEA_SUBSCRIBE_RELEASE:
                keyData = EditionKeysC.OVERSEA_SUBSCRIBE_RELEASE_KEY;
                break;
            case MY_SANDBOX:
                keyData = EditionKeysC.MY_SANDBOX_KEY;
                break;
            case MY_RELEASE:
                keyData = EditionKeysC.MY_RELEASE_KEY;
                break;
            case OVERSEA_FATEDNOVEL_SANDBOX:
                keyData = EditionKeysC.OVERSEA_FATEDNOVEL_SANDBOX_KEY;
                break;
            case OVERSEA_FATEDNOVEL_RELEASE:
                keyData = EditionKeysC.OVERSEA_FATEDNOVEL_RELEASE_KEY;
                break;
            // Reached by any constant without a case above, so a newly added EDITION value returns
            // null until it gets its own case.
            default:
                keyData = null;
                break;
            }
            // Editions without a key (e.g. KAKAN) cannot be signed
            if (keyData == null) {
                return null;
            }
            // The ordinal follows declaration order in EDITION, so YIMI_SANDBOX sends 0 and YIMI
            // sends 1.
            return hash(edition.ordinal(), keyData,signature,keyFactory, data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A provider lookup failure, such as a missing BC provider on an older device, is printed and
     * yields null rather than reaching the caller.
     */
    private static byte[] signWithDefaultKeyFactory(JNISecurity.EDITION edition, Signature signature, byte[] data) {
        try {
            KeyFactory keyFactory;
            // Before API 28 the RSA key factory is taken from the BC provider
            if (Build.VERSION.SDK_INT >= 28) {
                keyFactory = KeyFactory.getInstance("RSA");
            } else {
                keyFactory = KeyFactory.getInstance("RSA", "BC");
            }

            return signWithEditionKey(edition, signature, keyFactory, data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null if SHA256WithRSA is unavailable, if the edition has no key, or if any later
     * step fails.
     */
    public static byte[] signEdition(JNISecurity.EDITION edition, byte[] data) {
        try {
            Signature signature = Signature.getInstance("SHA256WithRSA");
            return signWithDefaultKeyFactory(edition, signature, data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Signs request data with one of the two BuildInfo keys, returning the native result or null;
     * note that sr takes params before timestamp, the reverse of this method's parameter order.
     */
    public static byte[] signRequest(boolean useFirstKey, byte[] data, long timestamp, Map<String, String> params) {
        byte[] keyData;
        try {
            Signature signature = Signature.getInstance("SHA256WithRSA");

            KeyFactory keyFactory;
            // This inner try covers the key factory lookup and the native call, so their failures
            // set data to null, and the outer catch only sees a Signature.getInstance failure.
            try {
                if (Build.VERSION.SDK_INT >= 28) {
                    keyFactory = KeyFactory.getInstance("RSA");
                } else {
                    keyFactory = KeyFactory.getInstance("RSA", "BC");
                }

                if (useFirstKey) {
                    // The static fields are read at call time, so whatever was last assigned to
                    // BuildInfo.KEY_FIRST or KEY_SECOND is the key that gets used.
                    keyData = BuildInfo.KEY_FIRST;
                } else {
                    keyData = BuildInfo.KEY_SECOND;
                }

                data = sr(useFirstKey, keyData, signature, keyFactory, data, params, timestamp);
            } catch (Exception e) {
                e.printStackTrace();
                data = null;
            }

            // data has been rebound to the native result or to null, so the caller's argument is
            // no longer what is returned.
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            keyData = null;
            return keyData;
        }
    }

    /**
     * Receives the edition as its ordinal, not as the enum, so the number's meaning is fixed by
     * EDITION's declaration order.
     */
    private static native byte[] hash(int edition, byte[] keyData, Signature signature, KeyFactory keyFactory, byte[] data);

    /**
     * Receives the flag as well as the key bytes it selected, with the unchanged map and
     * timestamp.
     */
    private static native byte[] sr(boolean useFirstKey, byte[] keyData, Signature signature, KeyFactory keyFactory, byte[] data, Map<String, String> params, long timestamp);

    /**
     * Declaration order matters because ordinals go to native hash; inserting or reordering
     * constants changes the number sent for existing editions. Only KAKAN has no key case and
     * always yields null from signEdition.
     */
    public static enum EDITION {
        YIMI_SANDBOX,
        YIMI,
        SUKAN_SANBOX,
        SUKAN,
        EVA_SANDBOX,
        EVA,
        YIKAN_SANDBOX,
        YIKAN,
        FENGYI_SANDBOX,
        FENGYI,
        HAIWAI_SANDBOX,
        HAIWAI,
        OPPO_SANDBOX,
        OPPO,
        DAISUDIANDIAN_SANDBOX,
        DAISUDIANDIAN,
        DEJIAN_SANDBOX,
        DEJIAN,
        VIVO_SANDBOX,
        VIVO,
        SHICHANG_SANDBOX,
        SHICHANG,
        SCAN_SANDBOX,
        SCAN_RELEASE,
        OVERSEA_SUBSCRIBE_SANDBOX,
        OVERSEA_SUBSCRIBE_RELEASE,
        MY_SANDBOX,
        MY_RELEASE,
        OVERSEA_FATEDNOVEL_SANDBOX,
        OVERSEA_FATEDNOVEL_RELEASE,
        KAKAN
    }
}
