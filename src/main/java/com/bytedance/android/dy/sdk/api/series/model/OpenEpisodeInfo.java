/*
 * A model of one episode with public fields. The constructor zeroes the ids and duration and gives
 * title and intro non-null values. coverInfoList starts null, so readers must check it before use.
 */
package com.bytedance.android.dy.sdk.api.series.model;

import java.util.ArrayList;

public class OpenEpisodeInfo {
    public long episodeId;
    public long albumId;
    public String title;
    public String intro;
    public double duration;
    public ArrayList<SeriesPhotoInfo> coverInfoList;

    public OpenEpisodeInfo(){
        this.episodeId = 0;
        this.albumId = 0;
        this.title = "";
        this.intro = "";
        this.duration = 0;
        this.coverInfoList = null;
    }
}
