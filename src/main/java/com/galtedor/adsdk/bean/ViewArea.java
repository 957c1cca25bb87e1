package com.galtedor.adsdk.bean;

public class ViewArea {
    public float x;
    public float y;
    public float width;
    public float height;

    /**
     * With area 0 only x is kept; y, width and height stay 0.
     */
    public ViewArea(float x, float y, float width, float height, float area) {
        this.x = x;
        if (area != 0) {
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
