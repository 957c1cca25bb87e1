/*
 * Wraps the library's speed calculator and gives its speed as text.
 */
package com.galtedor.okdownload;

/** The SDK's name for OkDownload's SpeedCalculator. */
public class SpeedCalculator {
    private final com.liulishuo.okdownload.SpeedCalculator speed;

    public SpeedCalculator(com.liulishuo.okdownload.SpeedCalculator speed) {
        this.speed = speed;
    }

    public String a() {
        // A null wrapped calculator gives empty text instead of throwing.
        return speed == null ? "" : speed.speed();
    }
}
