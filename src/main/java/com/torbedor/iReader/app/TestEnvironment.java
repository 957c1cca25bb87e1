package com.torbedor.iReader.app;

/** The server environment the client talks to: mode 1 is the test environment. */
public class TestEnvironment {

    public static int mode = Integer.getInteger("ireader.testEnvironment", 0);

    public static int productId = 0;

    public static boolean isEnabled() {
        return mode == 1;
    }
}
