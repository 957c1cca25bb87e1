package com.galtedor.adsdk.bean;

/** The shake settings an ad carries: speed threshold (per second), shake length in ms, and a block switch. */
public class ShakeInfo {
    public boolean isBlockShakeEvent;
    public int shakeSpeed;
    public int shakeDuration;
}
