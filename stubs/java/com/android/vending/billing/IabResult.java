/*
 * Stand-in for the Play billing helper's result (com.android.vending.billing.IabResult):
 * a response code (0 is success) and a message.
 */
package com.android.vending.billing;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    @Override
    public String toString() {
        return "IabResult{response=" + mResponse + ", message=" + mMessage + "}";
    }
}
