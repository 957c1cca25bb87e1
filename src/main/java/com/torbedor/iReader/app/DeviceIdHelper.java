package com.torbedor.iReader.app;

public class DeviceIdHelper {

    /** The id trimmed, "" for none. */
    public static String normalize(String id) {
        return id == null ? "" : id.trim();
    }

    /** The Android ID, or "" when it is missing or the well-known emulator/bug value. */
    public static String formatAndroidId(String androidId) {
        String id = normalize(androidId);
        return "9774d56d682e549c".equalsIgnoreCase(id) ? "" : id;
    }
}
