package com.torbedor.security;

/** Signing keys (PKCS#8) per edition, read by JNISecurity: placeholder key material, none ships. */
public final class EditionKeysA {
    public static byte[] YIMI_SANDBOX_KEY = {}, YIMI_KEY = {}, SUKAN_SANDBOX_KEY = {}, SUKAN_KEY = {},
            EVA_SANDBOX_KEY = {}, EVA_KEY = {}, YIKAN_SANDBOX_KEY = {}, YIKAN_KEY = {},
            FENGYI_SANDBOX_KEY = {}, FENGYI_KEY = {};
}
