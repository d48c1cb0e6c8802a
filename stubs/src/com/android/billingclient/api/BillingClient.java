// Stand-in for Google Play Billing Library 1.x (com.android.billingclient:billing) BillingClient.
// There is no store here, so it answers unpaid: it connects, owns no purchases, offers no SKU
// details, and a purchase flow cannot complete. Only a test may add owned purchases
// (setPurchasesForTest). Listeners are called on the main thread, as the library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public @interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while the library uses it to reach the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test-only entry point, not part of the library: from now on queryPurchases(skuType) lists
     * purchases of the given SKUs (none clears them). Nothing in the app calls this.
     */
    public static void setPurchasesForTest(String skuType, String... skus) {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : skus) purchases.add(new Purchase(sku));
        synchronized (testPurchases) {
            testPurchases.put(skuType, purchases);
        }
    }

    /**
     * Reports OK without binding to any service, and never calls onBillingServiceDisconnected.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (testPurchases) {
            List<Purchase> purchases = testPurchases.get(skuType);
            return new Purchase.PurchasesResult(BillingResponse.OK,
                    purchases == null ? new ArrayList<Purchase>() : new ArrayList<>(purchases));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        Log.i("BillingClient", "no " + params.skuType + " details for " + params.skusList);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.ITEM_UNAVAILABLE, Collections.<SkuDetails>emptyList());
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i("BillingClient", params.skuType + " " + params.sku + " cannot be bought here");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
            }
        });
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No check is made here, while the library's build throws when no listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
