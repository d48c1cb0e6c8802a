/*
 * Bundles what the app's screens share, so subclasses inherit it instead of wiring it each time.
 * The rewarded-ad path needs its calls in order. loadRewardedAd creates and loads the single ad.
 * showRewardedAdDialog later stores the caller's listener in rewardListener, but only when that ad
 * is ready. The ad's onRewarded callback then passes the reward to that listener once and clears
 * it. The ad reloads itself each time it closes, so one loadRewardedAd call keeps an ad coming for
 * later offers.
 */
package com.weltador.hi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.analytics.Tracker;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.RewardListener;

/**
 * Superclass of the app's activities: the analytics tracker, the rewarded ad that unlocks a
 * premium feature once, simple alerts, and Up closing the screen.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Set in onCreate, so subclasses can use it only after calling super.onCreate; before that it
     * is null.
     */
    protected Tracker tracker;

    /**
     * Created by the first loadRewardedAd call and reused afterwards; while it is null,
     * showRewardedAdDialog can only show the no-ad toast.
     */
    private RewardedVideoAd rewardedVideoAd;
    // The listener of the dialog whose ad is showing; it gets the reward.
    private RewardListener rewardListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the application class is OnWeltaDorApplication; any other application
        // class makes onCreate throw ClassCastException.
        tracker = ((OnWeltaDorApplication) getApplication()).getTracker();
    }

    /**
     * Preloads a rewarded ad, so it can be shown at once when the user accepts the offer of
     * showRewardedAdDialog.
     */
    public void loadRewardedAd() {
        // Only the first call creates the ad and attaches the listener; later calls, including the
        // one made after each close, just request another ad.
        if (rewardedVideoAd == null) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdClosed() {
                    // The next offer needs a fresh ad.
                    loadRewardedAd();
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // The null check and the clearing make a reward one-shot: it goes only to the
                    // listener stored when this ad was shown, and a second reward event finds
                    // nothing to call.
                    if (rewardListener != null) {
                        rewardListener.onRewarded(rewardItem);
                        rewardListener = null;
                    }
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    Log.d("dictlog", "rewarded ad failed to load: " + errorCode);
                }
            });
        }
        rewardedVideoAd.loadAd(REWARDED_AD_UNIT_ID, new AdRequest.Builder().build());
    }

    /**
     * Offers a rewarded ad with the given message. Watching it to the end calls
     * listener.onRewarded; when no ad has loaded the user is told so and nothing is granted.
     */
    public void showRewardedAdDialog(Context context, String message, final RewardListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing the listener right before show ties the reward to the offer the
                        // user accepted; with no loaded ad nothing is stored and the user gets a
                        // toast instead.
                        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                            rewardListener = listener;
                            rewardedVideoAd.show();
                        } else {
                            AppUtils.showToastResource(BaseActivity.this, R.string.no_ad_available);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNeutralButton(R.string.ok, null)
                .show();
    }

    /**
     * The same text is logged and shown with an Error prefix, so showError("disk full") displays
     * "Error: disk full".
     */
    public void showError(String message) {
        Log.e("dictlog", "Error: " + message);
        showAlert("Error: " + message);
    }

    /**
     * Hides the screen's loading panel, if its layout has one.
     */
    public void hideProgress() {
        // findViewById returns null when the current layout has no loading_panel, and the check
        // turns that case into a no-op.
        View loadingPanel = findViewById(R.id.loading_panel);
        if (loadingPanel != null) {
            loadingPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen; returning true marks the item handled so the superclass
        // does not process it as well.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
