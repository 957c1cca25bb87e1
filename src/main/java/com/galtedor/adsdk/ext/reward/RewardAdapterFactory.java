/*
 * Static factory that builds a new RewardAdapter on every call, one method per adapter class;
 * createKs returns the KS adapter, whose loaded ad, callback and request id live only in that
 * instance.
 */
package com.galtedor.adsdk.ext.reward;

public class RewardAdapterFactory {
    public static RewardAdapter createFirst() {
        return new FirstRewardAdapter();
    }

    public static RewardAdapter createSecond() {
        return new SecondRewardAdapter();
    }

    public static RewardAdapter createThird() {
        return new ThirdRewardAdapter();
    }

    public static RewardAdapter createKs() {
        return new KsRewardVideoAdapter();
    }

    public static RewardAdapter createFourth() {
        return new FourthRewardAdapter();
    }
}
