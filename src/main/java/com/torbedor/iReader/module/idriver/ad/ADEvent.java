package com.torbedor.iReader.module.idriver.ad;

import com.torbedor.iReader.plugin.MineRely;

/** Tracks that an ad entrance (video, ad wall, ad wall 3.0) was shown. */
public class ADEvent {

    public static void adEvent2VideoEntrance(String entrance) {
        adEvent2VideoEntrance(entrance(entrance));
    }

    public static void adEvent2VideoEntrance(EventBuild build) {
        MineRely.sensorsTrack("video_entrance_show", build.json);
    }

    public static void adEvent2AdWallEntrance(String entrance) {
        adEvent2AdWallEntrance(entrance(entrance));
    }

    public static void adEvent2AdWallEntrance(EventBuild build) {
        MineRely.sensorsTrack("ad_wall_entrance_show", build.json);
    }

    public static void adEvent2AdWall3Entrance(EventBuild build) {
        MineRely.sensorsTrack("ad_wall3_entrance_show", build.json);
    }

    private static EventBuild entrance(String entrance) {
        EventBuild build = EventBuild.createEventBuild();
        build.set_entrance(entrance);
        return build;
    }

    /** The reward an ad wall gives: by view counts, or by time. */
    public static String getRewardType(boolean byCounts) {
        return byCounts ? "count" : "time";
    }
}
