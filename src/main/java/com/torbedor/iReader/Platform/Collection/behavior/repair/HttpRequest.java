/*
 * Sends one blocking HTTP request on the calling thread and returns its status and UTF-8 body. The
 * caller sets the method, then the body as raw bytes or as form fields (both fill postData, so the
 * later call wins), then calls execute. A URL starting with "/" gets the app server's address in
 * front.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.torbedor.iReader.app.URL;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A blocking form request (method 1: POST, else GET); a path URL goes to the app server. */
public class HttpRequest {

    private final int method;
    /**
     * Only adds the "Content-Encoding: gzip" header in execute; bytes from setPostData are written
     * as given, so they must already be compressed.
     */
    private boolean compressed;
    private byte[] postData;

    public HttpRequest(int method) {
        this.method = method;
    }

    /** The body is gzip-compressed. */
    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public void setPostData(byte[] data) {
        postData = data;
    }

    public void setFormParams(Map<String, String> params) throws java.io.UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Keys and values are URL-encoded as UTF-8 and joined with "&", e.g. {q: "a b"} gives
            // "q=a+b".
            sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        postData = sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public HttpResponse execute(String url) throws java.io.IOException {
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(url.startsWith("/") ? URL.getServer() + url : url).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(20000);
        try {
            // Only method 1 writes a body; for any other method postData is not sent.
            if (method == 1) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                if (compressed) {
                    c.setRequestProperty("Content-Encoding", "gzip");
                }
                try (OutputStream out = c.getOutputStream()) {
                    // A POST with no body set sends zero bytes.
                    out.write(postData == null ? new byte[0] : postData);
                }
            }
            int code = c.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // A status of 400 or more reads the error stream, which can be null, hence the null
            // check in the loop.
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                byte[] buf = new byte[4096];
                for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            return new HttpResponse(code, body.toString("UTF-8"));
        } finally {
            c.disconnect();
        }
    }
}
