/*
 * A model of a series whose boxed fields are given non-null defaults. chargeSeq starts at 3, every
 * other count starts at 0, and both flags start false. coverInfoList starts null.
 */
package com.bytedance.android.dy.sdk.api.series.model;

import java.util.ArrayList;

public class OpenSeriesInfo {
    /* 剧的ID */
    public Long albumId;
    /* 剧集名称 */
    public String title;
    /* 总集数 */
    public int seqsCount;
    /* 最新集数 */
    public int latestSeqsCount;
    /* 当前解锁的集数，默认值：0 */
    public Long lockIndex;
    /* 广告解锁集数 */
    public Long adUnlockNum;
    /* 最近一次观看的集数，未观看时为0 */
    public Long wathchedIndex;
    /* 收费起始集数，默认值：3 */
    public Long chargeSeq;
    /* 是否为付费剧判断字段 */
    public Boolean isChargeSeries;
    /* 是否多设备限制 */
    public Boolean isMultiDeviceLimit;
    /* 专辑封面数组 */
    public ArrayList<SeriesPhotoInfo> coverInfoList;

    public OpenSeriesInfo() {
        this.albumId = 0L;
        this.title = "";
        this.seqsCount = 0;
        this.latestSeqsCount = 0;
        this.lockIndex = 0L;
        this.adUnlockNum = 0L;
        this.wathchedIndex = 0L;
        this.chargeSeq = 3L;
        this.isChargeSeries = false;
        this.isMultiDeviceLimit = false;
        this.coverInfoList = null;
    }

    /**
     * Adds adUnlockNum to lockIndex in place, so each call adds again. For example, lockIndex 5
     * with adUnlockNum 2 becomes 7, then 9 after a second call. If either field is set to null,
     * unboxing throws NullPointerException.
     */
    public void adUnlockTrigger(){
        lockIndex += adUnlockNum;
    }
}
