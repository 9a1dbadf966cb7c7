/*
 * Stand-in for the Play billing helper's purchase (com.android.vending.billing.Purchase):
 * the purchase data as JSON text and its signature.
 */
package com.android.vending.billing;

public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;

    Purchase(String originalJson, String signature) {
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
