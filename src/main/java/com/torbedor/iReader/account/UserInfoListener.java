/*
 * Callback that receives a user's nickname and avatar strings.
 */
package com.torbedor.iReader.account;

public interface UserInfoListener {

    void onUserInfo(String nickname, String avatar);
}
