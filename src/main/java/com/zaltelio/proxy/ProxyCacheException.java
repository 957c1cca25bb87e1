/*
 * The checked error of the proxy classes, with an optional cause.
 */
package com.zaltelio.proxy;

public class ProxyCacheException extends Exception {
    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
