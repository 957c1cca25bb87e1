package com.torbedor.iReader.module.idriver.ad;

/** Names shared with the ad module. */
public class ADConst {
    /** Log tag of the reward and no-ad (new-user gift) flow. */
    public static final String REWARD_NO_AD_TAG = "reward_no_ad";
}
