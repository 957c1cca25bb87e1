package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.DB.SPHelper;

/** The reader's gift (reward) guides: whether each guide was already done, kept in SP. */
public class GiftRewardsManager {

    public enum GuideScene {
        MORE_REWARDS
    }

    public boolean isGuideDone(GuideScene scene) {
        return SPHelper.getInstance().getBoolean(key(scene), false);
    }

    public void setGuideDone(GuideScene scene, boolean done) {
        SPHelper.getInstance().setBoolean(key(scene), done);
    }

    private static String key(GuideScene scene) {
        return "gift_rewards_guide_" + scene.name();
    }
}
