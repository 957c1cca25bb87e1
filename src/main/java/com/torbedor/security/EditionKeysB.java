package com.torbedor.security;

/** Signing keys (PKCS#8) per edition, read by JNISecurity: placeholder key material, none ships. */
public final class EditionKeysB {
    public static byte[] HAIWAI_SANDBOX_KEY = {}, HAIWAI_KEY = {}, OPPO_SANDBOX_KEY = {}, OPPO_KEY = {},
            DAISUDIANDIAN_SANDBOX_KEY = {}, DAISUDIANDIAN_KEY = {}, DEJIAN_SANDBOX_KEY = {}, DEJIAN_KEY = {},
            VIVO_SANDBOX_KEY = {}, VIVO_KEY = {}, SHICHANG_SANDBOX_KEY = {}, SHICHANG_KEY = {};
}
