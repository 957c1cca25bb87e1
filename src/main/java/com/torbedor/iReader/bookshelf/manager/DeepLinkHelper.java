package com.torbedor.iReader.bookshelf.manager;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/** Links that open the app: a custom scheme (web and local schemes are not links into the app). */
public class DeepLinkHelper {

    public static boolean isSupportedScheme(String scheme) {
        switch (scheme.toLowerCase()) {
            case "http":
            case "https":
            case "file":
            case "content":
                return false;
            default:
                return true;
        }
    }

    public static String getPath(Uri uri) {
        return uri == null ? null : uri.getPath();
    }

    public static String getQueryParameter(Uri uri, String key) {
        try {
            return uri == null ? null : uri.getQueryParameter(key);
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    /** start_source of a link launch: "二维码启动" for launchType qr, the launchType for tf_*, else "链接启动". */
    public static void putStartSource(JSONObject data, Intent intent) throws JSONException {
        Uri uri = intent.getData();
        String launchType = getQueryParameter(uri, "launchType");
        String source = "qr".equals(launchType) ? "二维码启动" : launchType != null && launchType.startsWith("tf_") ? launchType : "链接启动";
        data.put("start_source", source);
        data.put("link_url", String.valueOf(uri));
    }
}
