// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (com.google.android.gms.ads): told when a
// rewarded ad grants its reward. Here only a test's own rewarded ad ever does (RewardedAd).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
