/*
 * Two shape names, Circle and Round, for image outlines.
 */
package com.galtedor.adsdk.comm.image;

public enum ImageShape {
    Circle, Round
}
