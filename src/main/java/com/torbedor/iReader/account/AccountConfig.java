/*
 * Holds a login callback and an account-change callback in package-private fields that code in
 * this package reads.
 */
package com.torbedor.iReader.account;

/** The callbacks a LoginHelper login reports to. */
public class AccountConfig {
    LoginCallback loginCallback;
    IAccountChangeCallback accountChangeCallback;

    public void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public void setAccountChangeCallback(IAccountChangeCallback callback) {
        accountChangeCallback = callback;
    }
}
