/*
 * Wraps a BillingClient tied to one activity and turns its events into two callbacks. The
 * constructor builds the client with this object as purchase listener and starts the connection on
 * a later main-looper turn. Only a successful setup fires onBillingSetupFinished, followed by a
 * synchronous query of owned in-app purchases. Purchases completed through launchPurchaseFlow come
 * back through onPurchasesUpdated into the same onPurchasesQueried callback, so callers handle
 * owned and new purchases in one place.
 */
package com.weltador.hi.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Connects the billing client for an activity. Once connected it reports the owned in-app
 * purchases, and again every purchase the purchase flow completes, through BillingCallback.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    /**
     * onPurchasesQueried receives both the start-up list and each later purchase update, and it
     * gets null rather than a list when the start-up query does not return OK.
     */
    public interface BillingCallback {
        void onBillingSetupFinished();

        void onPurchasesQueried(List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingCallback callback;
    private final BillingClient billingClient;

    public BillingHelper(Activity activity, BillingCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Registering this object as listener routes every purchase-flow outcome to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // Connects after the constructor has returned, so the callbacks can use the helper the
        // caller stores.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(int responseCode) {
                        // With any response code other than OK, neither callback runs and no
                        // purchases are queried.
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            callback.onBillingSetupFinished();
                            queryPurchases();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            }
        });
    }

    private void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        callback.onPurchasesQueried(result.getResponseCode() == BillingClient.BillingResponse.OK
                ? result.getPurchasesList() : null);
    }

    public void querySkuDetails(String type, List<String> skus, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    public void launchPurchaseFlow(String sku, String type) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(type).build();
        // The billing UI opens over the activity given to the constructor; its outcome arrives
        // later in onPurchasesUpdated, not as a return value.
        billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Results other than OK, such as a canceled flow, reach no callback.
        if (responseCode == BillingClient.BillingResponse.OK) {
            callback.onPurchasesQueried(purchases);
        }
    }
}
