/*
 * Supplies the name-to-value headers to attach for a given URL.
 */
package com.zaltelio.proxy;

import java.util.Map;

public interface HeaderProvider {
        Map<String, String> getHeaders(String url);
    }
