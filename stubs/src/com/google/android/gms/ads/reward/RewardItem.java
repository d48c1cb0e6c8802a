// Stand-in for Google Mobile Ads' RewardItem (what a watched rewarded video grants); the
// stand-in's ads never fill, so none is ever granted by them.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
