package com.galtedor.adsdk.extra;

public class ClipConstants {
    /** The text an ad puts on the clipboard; none is configured here. */
    public static final String DEFAULT_CLIP = "";
}
