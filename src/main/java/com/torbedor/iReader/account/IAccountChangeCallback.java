package com.torbedor.iReader.account;

/** Told before and after the logged-in account changes (old and new user names). */
public interface IAccountChangeCallback {

    boolean onBeforeAccountChange(String oldAccount, String newAccount);

    boolean onAfterAccountChange(String oldAccount, String newAccount);
}
