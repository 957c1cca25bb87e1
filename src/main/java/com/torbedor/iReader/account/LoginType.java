package com.torbedor.iReader.account;

/** How the user logged in; the ordinal is stored in the login record. */
public enum LoginType {
    Phone,
    WeChat,
    QQ
}
