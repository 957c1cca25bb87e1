package com.torbedor.iReader.account;

/** Told how a login went: Account.login uses the first form, a third-party login (LoginHelper) the others. */
public interface LoginCallback {

    /** success: the stored token and account loaded; loaded: a logged-in account was found. */
    default void onLoginResult(boolean success, boolean loaded) {
    }

    /** type: the LoginType ordinal; msg: why it failed. */
    default void onLoginResult(boolean success, int type, String msg) {
    }

    default void onLoginBegin() {
    }

    default void onLoginCancel() {
    }
}
