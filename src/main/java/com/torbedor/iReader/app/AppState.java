package com.torbedor.iReader.app;

/** The main screen exists (between its create and destroy). */
public class AppState {
    public static boolean shelfActive;
}
