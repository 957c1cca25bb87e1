package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.DB.SPHelper;

/** Counts the app's launches for the behaviour reports. */
public class BehaviorTracker {

    public static void init() {
        SPHelper.getInstance().setInt("behavior_launch_count", SPHelper.getInstance().getInt("behavior_launch_count", 0) + 1);
    }
}
