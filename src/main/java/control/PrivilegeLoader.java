/*
 * Fetches the current account's privilege list with signed parameters and turns the JSON reply
 * into PrivilegeData objects for the callback. load() builds the parameters and sends a GET
 * through a new HttpChannel. The listener maps a non-response event, a non-zero code, a missing
 * body or a parse error to onFailed, and a good reply to onSuccess.
 */
package control;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountRequest;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the user's privileges. Reply: {"code":0,"body":[{"vipPage","id","type","expire" (seconds
 * left),"source","extra"}]}; anything else is a failure.
 */
public class PrivilegeLoader {

    private final ResultCallback<ArrayList<PrivilegeData>> callback;

    public PrivilegeLoader(ResultCallback<ArrayList<PrivilegeData>> callback) {
        this.callback = callback;
    }

    public void load() {
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        AccountRequest.addSignParams(params);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((event, what, message) -> {
            if (what != HttpChannel.EVENT_RESPONSE) {
                // For a non-response event, its kind becomes the error code and its payload the
                // message.
                callback.onFailed(what, String.valueOf(message));
                return;
            }
            try {
                JSONObject root = new JSONObject((String) message);
                // A missing code defaults to -1, so the reply counts as a failure.
                int code = root.optInt("code", -1);
                JSONArray body = root.optJSONArray("body");
                if (code != 0 || body == null) {
                    callback.onFailed(code, root.optString("msg"));
                    return;
                }
                ArrayList<PrivilegeData> list = new ArrayList<>();
                for (int i = 0; i < body.length(); i++) {
                    // getJSONObject throws on an entry that is not an object; the catch turns this
                    // into onFailed(-1), so one bad entry fails the whole list.
                    JSONObject o = body.getJSONObject(i);
                    PrivilegeData data = new PrivilegeData(o.optInt("vipPage"), o.optString("id"), o.optString("type"),
                            o.optLong("expire"), o.optString("source"));
                    data.setExtra(o.optString("extra"));
                    list.add(data);
                }
                // An empty body array succeeds with an empty list.
                callback.onSuccess(list);
            } catch (Exception e) {
                callback.onFailed(-1, e.getMessage());
            }
        });
        // The parameters go into the query string sorted by key.
        channel.getUrlString(URL.appendURLParam(URL.URL_TTS_PRIVILEGE_LIST + Util.getSortedParamStr(params)));
    }
}
