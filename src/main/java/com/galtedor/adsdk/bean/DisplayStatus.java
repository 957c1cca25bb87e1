package com.galtedor.adsdk.bean;

/**
 * Status values 1 to 4 match the four predicates. Any other value makes all of them false.
 */
public class DisplayStatus {
    public int status;
    public int priority;
    public int weight;

    public DisplayStatus(int status, int priority, int weight) {
        this.status = status;
        this.priority = priority;
        this.weight = weight;
    }


    public boolean isOpened() {
        return status == 1;
    }

    public boolean isClosed() {
        return status == 2;
    }

    public boolean isPaused() {
        return status == 3;
    }

    public boolean isFailed() {
        return status == 4;
    }
}
