/*
 * Stand-in for the Play billing helper (com.android.vending.billing.IabHelper). There is no Play
 * store here, so it answers unpaid: setup succeeds, the inventory is empty, and a purchase ends in
 * a billing error (response 6). Only a test may make purchases succeed, by its own call to
 * setPaidForTests(true). Listeners are called later on the main thread, as the real helper
 * answers asynchronously.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ksi.android.common.util.LogUtil;

public class IabHelper {
    private static final String TAG = IabHelper.class.getSimpleName();

    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = 6;

    private static volatile boolean sPaidForTests = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Both arguments are ignored; the real helper keeps the context to bind the billing service
     * and the key to check purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: true makes every later launchPurchaseFlow succeed, false restores the
     * unpaid answer.
     */
    public static void setPaidForTests(boolean paid) {
        sPaidForTests = paid;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        LogUtil.d(TAG, "startSetup");
        final IabResult result = new IabResult(RESULT_OK, "Setup successful.");
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * Neither querySkuDetails nor moreSkus changes the answer, unlike the real helper, which
     * fetches product details for them.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        LogUtil.d(TAG, "queryInventoryAsync details=" + querySkuDetails + " skus=" + moreSkus);
        final Inventory inventory = new Inventory();
        final IabResult result = new IabResult(RESULT_OK, "Inventory refresh successful.");
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /**
     * activity and requestCode only reach the log; the real helper launches Play's purchase intent
     * for that request code and answers through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        LogUtil.d(TAG, "launchPurchaseFlow sku=" + sku + " requestCode=" + requestCode);
        final IabResult result;
        final Purchase purchase;
        if (sPaidForTests) {
            purchase = makePurchase(sku, extraData);
            result = purchase != null
                    ? new IabResult(RESULT_OK, "Purchase of " + sku + " successful.")
                    : new IabResult(RESULT_ERROR, "Could not build purchase data for " + sku);
        } else {
            purchase = null;
            result = new IabResult(RESULT_ERROR, "Purchase of " + sku + " not paid: no billing service");
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        LogUtil.d(TAG, "consumeAsync " + purchase.getOriginalJson());
        final IabResult result = new IabResult(RESULT_OK, "Successful consume.");
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * No purchase screen is ever started, so no activity result is ours.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Answers not yet delivered are dropped.
     */
    public void dispose() {
        LogUtil.d(TAG, "dispose");
        mDisposed = true;
    }

    private void answer(final Runnable call) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    call.run();
                }
            }
        });
    }

    private static Purchase makePurchase(String sku, String payload) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "standin." + UUID.randomUUID());
            json.put("productId", sku);
            json.put("developerPayload", payload);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("purchaseState", 0);
            String originalJson = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(originalJson.getBytes(StandardCharsets.UTF_8));
            // The signature is a SHA-256 digest of the JSON, not a Play signature that the real
            // helper would check against the public key.
            return new Purchase(originalJson, Base64.getEncoder().encodeToString(digest));
        } catch (JSONException | NoSuchAlgorithmException e) {
            LogUtil.d(TAG, "makePurchase", e);
            return null;
        }
    }
}
