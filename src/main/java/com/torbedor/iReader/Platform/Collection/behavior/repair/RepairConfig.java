package com.torbedor.iReader.Platform.Collection.behavior.repair;

/** Switches that turn repairs off. */
public class RepairConfig {
    public static boolean DISABLE_IGNORE_THREAD = false;
}
