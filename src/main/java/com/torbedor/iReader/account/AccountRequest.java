package com.torbedor.iReader.account;

import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;

import java.util.Map;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

/** Signs request parameters: a timestamp and an MD5 sign over the sorted parameters. */
public class AccountRequest {

    public static void addSignParams(Map<String, String> params) {
        params.remove("sign");
        params.put("timestamp", String.valueOf(Util.getServerTimeOrPhoneTime()));
        params.put("sign", MD5.getMD5(Util.getSortedParamStr(params)));
    }

    /** At launch a logged-in account reloads its user info from the server. */
    public static void prefetch() {
        if (!Account.getInstance().isLoginSuccess()) {
            return;
        }
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_USER_INFOR), (event, data, extras) -> {
            if (event == 5 && data instanceof String) {
                Account.getInstance().parseAccountJson((String) data);
            }
        }, null);
    }
}
