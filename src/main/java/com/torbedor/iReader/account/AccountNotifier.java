/*
 * One shared list of account-change callbacks. beforeChange and afterChange call each registered
 * callback, in registration order, with the old and new account.
 */
package com.torbedor.iReader.account;

import java.util.concurrent.CopyOnWriteArrayList;

/** Fans an account change out to the registered callbacks. */
public class AccountNotifier {

    private static final AccountNotifier sInstance = new AccountNotifier();
    /**
     * Each loop walks a snapshot, so a callback may unregister itself during a notification
     * without breaking the loop.
     */
    private final CopyOnWriteArrayList<IAccountChangeCallback> mCallbacks = new CopyOnWriteArrayList<>();

    public static AccountNotifier getInstance() {
        return sInstance;
    }

    public void registerCallback(IAccountChangeCallback callback) {
        if (callback != null) {
            // Null and duplicate registrations are ignored.
            mCallbacks.addIfAbsent(callback);
        }
    }

    public void unregisterCallback(IAccountChangeCallback callback) {
        mCallbacks.remove(callback);
    }

    public void beforeChange(String oldAccount, String newAccount) {
        for (IAccountChangeCallback c : mCallbacks) {
            c.onBeforeAccountChange(oldAccount, newAccount);
        }
    }

    public void afterChange(String oldAccount, String newAccount) {
        for (IAccountChangeCallback c : mCallbacks) {
            c.onAfterAccountChange(oldAccount, newAccount);
        }
    }
}
