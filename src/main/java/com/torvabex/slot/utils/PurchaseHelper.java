/*
 * Drives the in-app store through chained callbacks. connect() fetches the product list from the
 * store server; ProductListResponseHandler fills mStoreItems and sets up IabHelper;
 * onIabSetupFinished queries inventory for those ids; onQueryInventoryFinished adds prices and
 * re-verifies owned purchases. A purchase runs purchase(), then onIabPurchaseFinished, then server
 * verification, then consumeAsync and onConsumeFinished, then a server commit. Results reach the
 * UI only as EventBus events, mostly sticky so late subscribers still get them. One shared
 * instance holds the activity it was first created with.
 */
package com.torvabex.slot.utils;

import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvabex.slot.LobbyApplication;
import com.torvabex.slot.lobby.activities.LobbyActivity;
import com.torvabex.slot.lobby.events.PurchaseMakeErrorEvent;
import com.torvabex.slot.lobby.events.PurchaseProvisionErrorEvent;
import com.torvabex.slot.lobby.events.PurchaseProvisionSuccessEvent;
import com.torvabex.slot.lobby.events.PurchaseVerificationErrorEvent;
import com.torvabex.slot.lobby.events.StoreListingErrorEvent;
import com.torvabex.slot.lobby.events.StoreListingSuccessEvent;
import com.torvabex.slot.lobby.items.StoreItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ksi.android.common.util.LogUtil;

public class PurchaseHelper implements IabHelper.OnConsumeFinishedListener, IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener {

    public static final String TAG = PurchaseHelper.class.getName();
    private static PurchaseHelper sInstance = null;
    IabHelper mIabHelper;
    Inventory mInventory;
    /**
     * Set only after a successful inventory query; lets connect() skip fetching the product list
     * on later calls.
     */
    boolean mIsListingReady = false;
    /**
     * Filled from the server listing, sorted by StoreItem's natural order, then given price and
     * description from the store's SKU details.
     */
    List<StoreItem> mStoreItems = new ArrayList<StoreItem>(7);
    LobbyActivity mActivity;

    private PurchaseHelper(LobbyActivity activity) {
        mActivity = activity;
    }

    /**
     * Lazy and unsynchronized; the first caller's activity is kept and later activity arguments
     * are ignored.
     */
    public static PurchaseHelper getInstance(LobbyActivity activity) {
        if (sInstance == null) {
            sInstance = new PurchaseHelper(activity);
        }
        return sInstance;
    }

    public void connect() {
        LogUtil.d(TAG, "connect");
        // Once the listing is ready, setup is replayed with a response-0 result, which IabResult
        // treats as success, so the inventory query runs again for the current items without
        // refetching them.
        if (!isIsListingReady()) {
            JSONObject jsonRequest = new JSONObject();
            ProductListResponseHandler productListResponseHandler = new ProductListResponseHandler();
            LogUtil.d(TAG, "Store listing response https://store.example/api/app/get_products/lobby_android");
            // The GET carries an empty JSON body; ProductListResponseHandler serves as both the
            // success and the error listener.
            JsonObjectRequest jsonRequestObject = new JsonObjectRequest(Request.Method.GET,
                    "https://store.example/api/app/get_products/lobby_android",
                    jsonRequest, productListResponseHandler, productListResponseHandler);
            LobbyApplication.getInstance().getRequestQueue().add(jsonRequestObject);
        } else {
            IabResult successResult = new IabResult(0, null);
            onIabSetupFinished(successResult);
        }

    }

    /**
     * Clearing the field lets setupIabHelper build a fresh helper the next time a listing response
     * arrives.
     */
    public void destroy() {
        if (mIabHelper != null) {
            mIabHelper.dispose();
        }
        mIabHelper = null;
    }


    /**
     * Needs billing setup to have run, since mIabHelper only exists after the listing response.
     * 10005 is the request code the result returns with through handleActivityResult.
     */
    public void purchase(String productId, String payload) {
        mActivity.showProgressIndicator();
        mIabHelper.launchPurchaseFlow(mActivity, productId, 10005, this, payload);
    }

    /**
     * Must be fed from the activity's onActivityResult so IabHelper can finish a purchase flow and
     * call onIabPurchaseFinished.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mIabHelper != null) {
            mIabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isIsListingReady() {
        return mIsListingReady;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        LogUtil.d(TAG, "onConsumeFinished result " + result);

        // Consumption happens only after server verification; the purchase is then committed on
        // the server to grant it.
        if (result.isSuccess()) {
            provisionPurchase(purchase);
        } else {
            // handle error
            EventBus.getDefault().postSticky(new PurchaseProvisionErrorEvent());
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        LogUtil.d(TAG, "onIabPurchaseFinished result " + result);

        // A successful purchase is not granted yet: it goes to the server for verification first.
        // On failure only non-cancel errors post an event, and unlike the other error events this
        // one is not sticky.
        if (result.isSuccess()) {
            verifyPurchase(purchase);
        } else {
            // handle error; -1005 means the user cancelled
            if (result.getResponse() != -1005) {
                LogUtil.d(TAG, "Purchase error: " + result);
                EventBus.getDefault().post(new PurchaseMakeErrorEvent());
            }
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        LogUtil.d(TAG, "onIabSetupFinished result " + result);
        if (result.isSuccess()) {

            // Collects the listed ids so the inventory query, with SKU details turned on by true,
            // fetches prices for exactly these products.
            List<String> productIds = new ArrayList<String>(
                    mStoreItems.size());
            for (int i = 0; i < mStoreItems.size(); i++) {
                productIds.add(mStoreItems.get(i).id);
            }
            mIabHelper.queryInventoryAsync(true, productIds, this);
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        LogUtil.d(TAG, "onQueryInventoryFinished result " + result);
        if (result.isSuccess()) {
            mInventory = inventory;

            // Items the store returns no details for keep their server values. An owned item is an
            // unconsumed purchase, so it is sent back to verification, which lets an interrupted
            // purchase complete.
            for (int i = 0; i < mStoreItems.size(); i++) {
                StoreItem storeItem = mStoreItems.get(i);
                SkuDetails details = mInventory.getSkuDetails(storeItem.id);
                if (details != null) {
                    storeItem.price = details.getPrice();
                    storeItem.description = details.getDescription();

                    // verify pending purchases
                    if (mInventory.hasPurchase(details.getSku())) {
                        Purchase purchase = mInventory.getPurchase(details.getSku());
                        verifyPurchase(purchase);
                    }
                }
            }
            // Marked ready and announced even while those verifications may still be in flight.
            mIsListingReady = true;
            EventBus.getDefault().postSticky(new StoreListingSuccessEvent(mStoreItems));
        } else {
            // handle error
            EventBus.getDefault().postSticky(new StoreListingErrorEvent());
        }
    }

    /**
     * Creates the helper at most once; startSetup reports back through onIabSetupFinished.
     */
    private void setupIabHelper() {
        if (mIabHelper == null) {
            mIabHelper = new IabHelper(mActivity, "");
            mIabHelper.startSetup(this);
        }
    }

    /**
     * The server receives the purchase's original JSON plus its signature. The reply handler keeps
     * this purchase so it can be consumed afterwards.
     */
    private void verifyPurchase(Purchase purchase) {
        // show sync indicator
        mActivity.showProgressIndicator();
        try {
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonPurchaseData = new JSONObject(purchase.getOriginalJson());
            jsonRequest.put("inapp_purchase_data", jsonPurchaseData);
            jsonRequest.put("inapp_purchase_signature", purchase.getSignature());
            PurchaseVerificationResponseHandler purchaseVerificationResponseHandler =
                    new PurchaseVerificationResponseHandler(purchase);
            LogUtil.d(TAG, "Verification request to https://store.example/api/android/getPurchaseStatus/lobby_androidwith\n" + jsonRequest.toString(4));
            JsonObjectRequest jsonRequestObject = new JsonObjectRequest(Request.Method.POST,
                    "https://store.example/api/android/getPurchaseStatus/lobby_android",
                    jsonRequest, purchaseVerificationResponseHandler, purchaseVerificationResponseHandler);
            LobbyApplication.getInstance().getRequestQueue().add(jsonRequestObject);
        } catch (JSONException e) {
            LogUtil.d(TAG, "Error parsing purchase json");
        }
    }

    /**
     * Sends the purchase's original JSON unchanged as the body; the outcome arrives as a provision
     * success or error event.
     */
    private void provisionPurchase(Purchase purchase) {
        // show provisioning indicator
        mActivity.showProgressIndicator();

        try {
            JSONObject jsonRequest = new JSONObject(purchase.getOriginalJson());
            PurchaseProvisionResponseHandler purchaseProvisionResponseHandler =
                    new PurchaseProvisionResponseHandler();
            LogUtil.d(TAG, "Provision request to https://store.example/api/android/commitTransaction/lobby_android");
            JsonObjectRequest jsonRequestObject = new JsonObjectRequest(Request.Method.POST,
                    "https://store.example/api/android/commitTransaction/lobby_android",
                    jsonRequest, purchaseProvisionResponseHandler, purchaseProvisionResponseHandler);
            LobbyApplication.getInstance().getRequestQueue().add(jsonRequestObject);
        } catch (JSONException e) {
            LogUtil.d(TAG, "JSONException", e);
        }

    }

    class PurchaseVerificationResponseHandler implements Response.ErrorListener,
            Response.Listener<JSONObject> {

        private Purchase mPurchase;

        public PurchaseVerificationResponseHandler(Purchase purchase) {
            mPurchase = purchase;
        }

        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d(TAG, "PurchaseVerificationResponseHandler onResponse " + response);
            try {
                int status = response.getInt("status");
                // Status 0 and status 3 both lead to consumption, so a purchase the server already
                // knows is still consumed and provisioned. Any other status, a missing field or a
                // network error posts PurchaseVerificationErrorEvent.
                if (status == 0) {
                    LogUtil.d(TAG, "PurchaseHelper.PURCHASE_STATUS_SUCCESS");
                    mIabHelper.consumeAsync(mPurchase, PurchaseHelper.this);
                } else if (status == 3) {
                    LogUtil.d(TAG, "PurchaseHelper.PURCHASE_STATUS_ALREDY_VERIFIED");
                    mIabHelper.consumeAsync(mPurchase, PurchaseHelper.this);
                } else {
                    // post error event
                    EventBus.getDefault().postSticky(new PurchaseVerificationErrorEvent());
                }
            } catch (JSONException e) {
                Log.d(TAG, "JSONException", e);
                // post error event
                EventBus.getDefault().postSticky(new PurchaseVerificationErrorEvent());
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d(TAG, "PurchaseVerificationResponseHandler onErrorResponse " + error);
            // post error event
            EventBus.getDefault().postSticky(new PurchaseVerificationErrorEvent());
        }
    }

    class PurchaseProvisionResponseHandler implements Response.ErrorListener,
            Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            LogUtil.d(TAG, "PurchaseProvisionResponseHandler onResponse " + response);
            try {
                int status = response.getInt("status");
                // Only status 0 counts as provisioned; any other value, a missing field or a
                // failed request posts PurchaseProvisionErrorEvent.
                if (status == 0) {
                    // post success event
                    EventBus.getDefault()
                            .postSticky(new PurchaseProvisionSuccessEvent());
                } else {
                    // post error event
                    EventBus.getDefault().postSticky(new PurchaseProvisionErrorEvent());
                }
            } catch (JSONException e) {
                LogUtil.d(TAG, "JSONException", e);
                // post error event
                EventBus.getDefault().postSticky(new PurchaseProvisionErrorEvent());
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d(TAG, "PurchaseProvisionResponseHandler onErrorResponse " + error);
            // post error event
            EventBus.getDefault().postSticky(new PurchaseProvisionErrorEvent());
        }
    }

    class ProductListResponseHandler implements Response.ErrorListener,
            Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            try {
                LogUtil.d(TAG, "ProductListResponseHandler onResponse\n" + response.toString(4));
                // Expects {"items":[{"item":{...}}, ...]}; each inner item object becomes one
                // StoreItem.
                JSONArray jsonItems = response.getJSONArray("items");
                // set up field naming policy to use underscores in json keys
                Gson gson = new GsonBuilder().setFieldNamingPolicy(
                        FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                // Replaces the previous listing. If parsing throws partway, the items added so far
                // remain and an error event is posted.
                mStoreItems.clear();
                for (int i = 0; i < jsonItems.length(); i++) {
                    JSONObject jsonItem = jsonItems.getJSONObject(i).getJSONObject("item");
                    StoreItem storeItem = gson.fromJson(jsonItem.toString(), StoreItem.class);
                    mStoreItems.add(storeItem);
                }
                // Billing setup starts only after the listing is parsed and sorted, because the
                // inventory query needs these ids.
                Collections.sort(mStoreItems);
                setupIabHelper();
            } catch (JSONException e) {
                LogUtil.d(TAG, "JSONException", e);
                // post error event
                EventBus.getDefault().postSticky(new StoreListingErrorEvent());
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.d(TAG, "ProductListResponseHandler onErrorResponse " + error);
            // post error event
            EventBus.getDefault().postSticky(new StoreListingErrorEvent());
        }
    }

}
