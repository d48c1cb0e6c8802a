// Stand-in for Play Billing Library 1.x SkuDetails: a SKU and its price as the store shows it.
// The stand-in store offers none, so only the type and its getters are needed.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
