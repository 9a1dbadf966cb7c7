/*
 * Stand-in for the Play billing helper's product details (com.android.vending.billing.SkuDetails):
 * product id, price and description.
 */
package com.android.vending.billing;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final String mDescription;

    SkuDetails(String sku, String price, String description) {
        mSku = sku;
        mPrice = price;
        mDescription = description;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getDescription() {
        return mDescription;
    }
}
