// Stand-in for Google Mobile Ads' RewardedVideoAdListener. Every event has an empty default, so
// an implementation overrides only those it handles; the stand-in only ever reports
// onRewardedVideoAdFailedToLoad.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    default void onRewardedVideoAdLoaded() {
    }

    default void onRewardedVideoAdOpened() {
    }

    default void onRewardedVideoStarted() {
    }

    default void onRewardedVideoAdClosed() {
    }

    default void onRewarded(RewardItem reward) {
    }

    default void onRewardedVideoAdLeftApplication() {
    }

    default void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    default void onRewardedVideoCompleted() {
    }
}
