// Stand-in for the WindMill ad SDK's WMRewardInfo: the reward granted for a watched video.
package com.windmill.sdk.reward;

public class WMRewardInfo {
    private final boolean isReward;

    WMRewardInfo(boolean isReward) {
        this.isReward = isReward;
    }

    @Override
    public String toString() {
        return "WMRewardInfo{isReward=" + isReward + "}";
    }
}
