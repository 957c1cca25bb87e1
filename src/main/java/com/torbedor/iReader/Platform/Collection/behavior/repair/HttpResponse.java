package com.torbedor.iReader.Platform.Collection.behavior.repair;

/** Status and body of an answer. */
public class HttpResponse {
    public final int responseCode;
    public final String body;

    HttpResponse(int responseCode, String body) {
        this.responseCode = responseCode;
        this.body = body;
    }
}
