package com.galtedor.adsdk.bean;

public class MotionData {
    private float x;
    private float y;
    private float z;

    // 按下时坐标点
    public int downX;
    public int downY;
    public int upX;
    public int upY;

    public MotionData() {
    }

    public MotionData(int downX, int downY, int upX, int upY) {
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
    }

    public MotionData(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * False when all three axes are exactly 0. That is always the case after the no-arg or
     * touch-coordinate constructors.
     */
    public boolean hasMotion() {
        if (x == 0 && y == 0 && z == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Scaled by 100 and truncated toward zero, e.g. 0.456 gives 45 and -0.456 gives -45.
     */
    public int getX() {
        return (int) (100 * x);
    }


    public int getY() {
        return (int) (100 * y);
    }

    public int getZ() {
        return (int) (100 * z);
    }


}
