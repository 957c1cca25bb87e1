package com.torbedor.security;

/** Signing keys (PKCS#8) per edition, read by JNISecurity: placeholder key material, none ships. */
public final class EditionKeysC {
    public static byte[] SCAN_SANDBOX_KEY = {}, SCAN_RELEASE_KEY = {},
            OVERSEA_SUBSCRIBE_SANDBOX_KEY = {}, OVERSEA_SUBSCRIBE_RELEASE_KEY = {},
            MY_SANDBOX_KEY = {}, MY_RELEASE_KEY = {},
            OVERSEA_FATEDNOVEL_SANDBOX_KEY = {}, OVERSEA_FATEDNOVEL_RELEASE_KEY = {};
}
