// Stand-in for Google Mobile Ads' RewardItem (com.google.android.gms.ads.rewarded): the reward a
// rewarded ad grants. The app only receives it (EditorFragment3.onBusUnlocked and
// SelectionFragment.onPurchaseResult read nothing from it), so it has no members; RewardedAd makes one.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
