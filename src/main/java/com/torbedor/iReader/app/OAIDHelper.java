package com.torbedor.iReader.app;

import com.torbedor.iReader.DB.SPHelper;

/** The OAID certificate: which version this install holds. */
public class OAIDHelper {

    public static String fetcherCertVersion() {
        return SPHelper.getInstance().getString("oaid_cert_version", "");
    }
}
