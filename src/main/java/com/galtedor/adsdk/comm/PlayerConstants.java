package com.galtedor.adsdk.comm;

public class PlayerConstants {
    /** Height over width above which a video counts as portrait and is fitted to the view. */
    public static final float VERTICAL_RATIO = 1.5f;
}
