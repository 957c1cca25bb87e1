/*
 * Holds one account's fields as strings, all empty at first except zyeid, which starts null. clear
 * wipes the login data, copyFrom copies every field, and parseInto updates only the profile fields
 * from server JSON.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import org.json.JSONObject;

/** The stored account. */
public class AccountInfo {

    public String userId = "";
    public String userName = "";
    public String userType = "";
    public String userKey = "";
    public String nickname = "";
    public String avatar = "";
    public String phone = "";
    public String wechat = "";
    public String qq = "";
    public String zyeid;
    /** True while no user key was ever stored. */
    public boolean keyFlag = true;

    /** An account with a user name. */
    public boolean isValid() {
        return !TextUtils.isEmpty(userName);
    }

    /** Logged in with a key. */
    public boolean isUserKeyEnabled() {
        // Needs both a user name and a key; a key without a name counts as not logged in.
        return isValid() && !TextUtils.isEmpty(userKey);
    }

    /**
     * Resets everything except userId and keyFlag.
     */
    public void clear() {
        userName = "";
        userType = "";
        userKey = "";
        nickname = "";
        avatar = "";
        phone = "";
        wechat = "";
        qq = "";
        zyeid = null;
    }

    public void copyFrom(AccountInfo other) {
        // A null source leaves this account unchanged.
        if (other == null) {
            return;
        }
        userId = other.userId;
        userName = other.userName;
        userType = other.userType;
        userKey = other.userKey;
        nickname = other.nickname;
        avatar = other.avatar;
        phone = other.phone;
        wechat = other.wechat;
        qq = other.qq;
        zyeid = other.zyeid;
        keyFlag = other.keyFlag;
    }

    /** Fills the user's profile fields present in the server's JSON. */
    public static void parseInto(String json, AccountInfo info) throws Exception {
        JSONObject o = new JSONObject(json);
        // The fields may sit under "body" or at the top level; "body" wins when it is present.
        JSONObject body = o.optJSONObject("body");
        if (body != null) {
            o = body;
        }
        // A missing key keeps the current value, e.g. {"body":{"nick":"A"}} sets nickname to "A"
        // and leaves avatar and phone unchanged.
        info.nickname = o.optString("nick", info.nickname);
        info.avatar = o.optString("avatar", info.avatar);
        info.phone = o.optString("phone", info.phone);
    }
}
