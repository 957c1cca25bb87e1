package com.torbedor.iReader.Platform.Share;

/** The share card page; only its content type is used here. */
public class UIShareCard {
    public enum ShareContentType {
    }
}
