/*
 * Pairs the series info with its episode list. Both start null, errorCode starts at 0, and
 * errorMsg starts null.
 */
package com.bytedance.android.dy.sdk.api.series.model;

import java.util.ArrayList;

public class OpenSeriesDetail {
    /* 专辑信息 */
    public OpenSeriesInfo openAlbumInfo;

    /* 分集信息列表 */
    public ArrayList<OpenEpisodeInfo> openEpisodeInfo;

    public int errorCode;
    public String errorMsg;

    public OpenSeriesDetail(){
        this.openAlbumInfo = null;
        this.openEpisodeInfo = null;
    }

}
