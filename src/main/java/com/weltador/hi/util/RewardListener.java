/*
 * Callback that receives the reward item granted by a rewarded ad.
 */
package com.weltador.hi.util;

import com.google.android.gms.ads.reward.RewardItem;

public interface RewardListener {
    void onRewarded(RewardItem rewardItem);
}
