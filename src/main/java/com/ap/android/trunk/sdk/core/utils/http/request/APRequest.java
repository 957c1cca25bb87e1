/*
 * Base class for HTTP requests. It holds the URL, method, post body of type M, proxy flag, timeout
 * and an HttpCallback for result type T. Each subclass turns an okhttp Response into a
 * ParsedResponse that holds either a value or an error. Headers, body bytes and content type
 * return null here for subclasses to override.
 */
package com.ap.android.trunk.sdk.core.utils.http.request;

import android.support.annotation.Keep;

import java.util.Map;

import network.HttpCallback;

import okhttp3.MediaType;
import okhttp3.Response;

public abstract class APRequest<T, M> {

    /**
     * Fallback returned by getTimeout when the given timeout is zero or negative.
     */
    public static final int DEFAULT_TIMEOUT = 4000;

    @Keep
    public static class ParsedResponse<T> {

        public T response;
        public Throwable error;

        public ParsedResponse(T response, Throwable error) {
            this.response = response;
            this.error = error;
        }

        /**
         * Needs both a value and no error; a null value with a null error still counts as failure.
         */
        public boolean isSuccess() {
            return response != null && error == null;
        }

        public Throwable getError() {
            return error;
        }

        public T getResponse() {
            return response;
        }

        public static <T> ParsedResponse<T> create(T response, Throwable error) {
            return new ParsedResponse<>(response, error);
        }
    }


    public String url;
    public Method method;
    public boolean bypassProxy;
    public int timeout;
    public HttpCallback<T> volleyListener;
    public M postBody;

    public enum Method {
        @Keep GET("GET"),
        @Keep POST("POST");

        public String verb;

        Method(String verb) {
            this.verb = verb;
        }

        public String getVerb() {
            return verb;
        }
    }

    @Keep
    public APRequest(String url, M postBody, Method method, boolean bypassProxy, int timeout, HttpCallback<T> listener) {

        this.url = url;
        this.method = method;
        this.bypassProxy = bypassProxy;
        this.timeout = timeout;
        volleyListener = listener;
        this.postBody = postBody;
    }

    @Keep
    public Map<String, String> getHeaders() throws Exception {
        return null;
    }

    @Keep
    public String getUrl() {
        return url;
    }

    @Keep
    public Method getMethod() {
        return method;
    }

    public boolean isBypassProxy() {
        return bypassProxy;
    }

    public int getTimeout() {
        // Example: a timeout of -1 is replaced by 4000, stored back in the field and returned;
        // zero is handled the same way.
        if (timeout <= 0) {
            timeout = DEFAULT_TIMEOUT;
        }
        return timeout;
    }

    @Keep
    abstract public ParsedResponse<T> parseResponse(Response response);

    @Keep
    public HttpCallback<T> getVolleyListener() {
        return volleyListener;
    }

    @Keep
    public M getOriginalBody() {
        return postBody;
    }

    /**
     * Returns null unless a subclass overrides it; getOriginalBody returns the post body as it was
     * given to the constructor.
     */
    @Keep
    public byte[] getBody() throws Exception {
        return null;
    }

    @Keep
    public MediaType getContentType() throws Exception {
        return null;
    }

}
