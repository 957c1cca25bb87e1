package com.torbedor.iReader.task.gold2.bean;

/** When to suggest the home-screen widget: guideStatus 1 = on, after guideDeepTime minutes read today. */
public class ComponentGuideTactic {
    public int guideStatus;
    public int guideDeepTime;

    public int getGuideStatus() {
        return guideStatus;
    }

    public int getGuideDeepTime() {
        return guideDeepTime;
    }
}
