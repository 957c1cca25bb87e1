package com.torbedor.iReader.account;

/** The last login: its user id and LoginType ordinal. */
public class LoginRecord {

    public final String uid;
    public final int type;

    public LoginRecord(String uid, int type) {
        this.uid = uid;
        this.type = type;
    }
}
