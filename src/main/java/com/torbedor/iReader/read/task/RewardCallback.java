package com.torbedor.iReader.read.task;

/** Told after a reward video whether to show the reward-received dialog. */
public interface RewardCallback {
    void showRewardDialog(boolean show);
}
