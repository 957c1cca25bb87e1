/*
 * Receives from LogoutTask whether the logout request got a server response.
 */
package com.torbedor.iReader.account;

public interface LogoutCallback {

    void onLogout(boolean success);
}
