package com.torbedor.iReader.read.task;

/** The withdraw reminder: minutes read to qualify, the cash that can be withdrawn, and its page. */
public class ReplacePopInfo {
    private final int limitMinute;
    private final float remindMoney;
    private final String url;

    public ReplacePopInfo(int limitMinute, float remindMoney, String url) {
        this.limitMinute = limitMinute;
        this.remindMoney = remindMoney;
        this.url = url == null ? "" : url;
    }

    private int readMinute;

    public int getLimitMinute() {
        return limitMinute;
    }

    /** Minutes the user has read (what the reminder shows). */
    public void setReadMinute(int readMinute) {
        this.readMinute = readMinute;
    }

    public int readMinutes() {
        return readMinute;
    }

    public float withdrawAmount() {
        return remindMoney;
    }

    public String jumpUrl() {
        return url;
    }
}
