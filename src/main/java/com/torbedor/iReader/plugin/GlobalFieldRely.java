package com.torbedor.iReader.plugin;

public class GlobalFieldRely {

    /** True while a global (app-wide) dialog is on screen. */
    public static boolean isShowingGlobalDialog;
}
