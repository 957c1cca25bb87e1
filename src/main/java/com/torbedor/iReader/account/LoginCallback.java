package com.torbedor.iReader.account;

public interface LoginCallback {

    /** success: the stored token and account loaded; loaded: a logged-in account was found. */
    void onLoginResult(boolean success, boolean loaded);
}
