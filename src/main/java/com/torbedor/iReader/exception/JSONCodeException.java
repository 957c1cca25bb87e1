package com.torbedor.iReader.exception;

/** A server answer whose "code" says failure. */
public class JSONCodeException extends Exception {

    public final int code;

    public JSONCodeException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
