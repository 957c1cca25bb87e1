package com.zaltelio.proxy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A player's GET to the proxy: where the body starts and whether a range was asked for. */
public class ProxyRequest {
    private static final Pattern RANGE = Pattern.compile("[R,r]ange:[ ]?bytes=(\\d*)-");
    public final long rangeOffset;
    public final boolean partial;

    public ProxyRequest(String requestHeaders) {
        Matcher m = RANGE.matcher(requestHeaders);
        long offset = -1;
        if (m.find() && m.group(1).length() > 0) offset = Long.parseLong(m.group(1));
        partial = offset >= 0;
        rangeOffset = Math.max(0, offset);
    }
}
