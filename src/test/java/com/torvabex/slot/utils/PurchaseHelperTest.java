package com.torvabex.slot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;
import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.LobbyTestBase;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.experimental.categories.Category;

import standin.StandIns;

/** The store server's answers to a purchase's verification and provision. */
@Category(Flavors.Consumer.class)
public class PurchaseHelperTest extends LobbyTestBase {

    @Test
    public void refusedVerificationAndProvisionShowTheirAlerts() throws Exception {
        openLobby();
        PurchaseHelper helper = PurchaseHelper.getInstance(activity);

        // The handler gets no purchase here; only the alert text is checked.
        helper.new PurchaseVerificationResponseHandler(null).onResponse(new JSONObject("{\"status\":1}"));
        waitFor("the verification error", this::alertShown);
        assertEquals("The purchase could not be verified.", text(R.id.alert_message));
        activity.findViewById(R.id.alert_container).performClick();

        helper.new PurchaseProvisionResponseHandler().onResponse(new JSONObject("{\"status\":2}"));
        waitFor("the provision error", this::alertShown);
        assertEquals("The purchase could not be credited.", text(R.id.alert_message));
    }

    @Test
    public void aPurchaseVerifiedBeforeIsStillConsumedAndProvisioned() throws Exception {
        openLobby();
        PurchaseHelper helper = PurchaseHelper.getInstance(activity);
        waitFor("the store listing", helper::isIsListingReady);
        long balance = StandIns.getBalance(activity.getSerial());
        IabHelper.setPaidForTests(true);
        // launchPurchaseFlow answers later on the main looper, so the purchase is caught in this
        // reference and awaited; the serial is passed as the developer payload.
        AtomicReference<Purchase> purchase = new AtomicReference<>();
        // A purchase of the billing stand-in, as the store's own purchases are made.
        new IabHelper(activity, "").launchPurchaseFlow(activity, "coins_100", 10005,
                (result, paid) -> purchase.set(paid), String.valueOf(activity.getSerial()));
        waitFor("the purchase", () -> purchase.get() != null);

        helper.new PurchaseVerificationResponseHandler(purchase.get()).onResponse(new JSONObject("{\"status\":3}"));
        // coins_100 adds 100 coins, so a balance of 500 must show as 600.
        waitFor("the new balance", () -> actionBarText(R.id.creditsValue).equals(String.valueOf(balance + 100)));
        assertFalse(alertShown());
    }
}
