package com.torvabex.slot.lobby.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.SelectorTestBase;
import com.torvabex.slot.lobby.loaders.ReachabilityLoaderTest;
import com.torvabex.slot.utils.PurchaseHelper;

import org.junit.Test;
import org.junit.experimental.categories.Category;

import standin.StandIns;

/** The store. */
@Category(Flavors.Consumer.class)
public class StoreDialogFragmentTest extends SelectorTestBase {

    private ViewPager openStore() {
        waitFor("the store listing", () -> PurchaseHelper.getInstance(activity).isIsListingReady());
        openFromDrawer(4);
        waitFor("the store", () -> {
            Fragment store = activity.getFragmentManager().findFragmentByTag(StoreDialogFragment.TAG);
            return store != null && store.isVisible();
        });
        return (ViewPager) activity.findViewById(R.id.store_pager);
    }

    private static View page(ViewPager pager, int position) {
        // findViewWithTag compares tags with equals, so a page is found only if its tag is the
        // boxed Integer position.
        return pager.findViewWithTag(position);
    }

    @Test
    public void sevenPacksWithADescriptionPerPageAndAnUnpaidTapShowsThePurchaseError() {
        openLobby();
        ViewPager pager = openStore();
        assertEquals("Store", activity.getTitle());
        // getChildCount counts the page views the pager holds, not its adapter's item count.
        assertEquals(7, pager.getChildCount());
        assertEquals("A handful of coins: 100", text(R.id.store_item_description));
        pager.setCurrentItem(1);
        assertEquals("A pouch of coins: 250", text(R.id.store_item_description));
        ViewGroup second = (ViewGroup) page(pager, 1);
        assertEquals("250", ((TextView) second.getChildAt(0)).getText().toString());
        assertEquals("$1.99", ((TextView) second.getChildAt(1)).getText().toString());

        page(pager, 1).performClick();
        waitFor("the purchase error", this::alertShown);
        assertEquals("The purchase failed.", text(R.id.alert_message));
        assertFalse(activity.inProgress());
    }

    @Test
    public void aPaidPurchaseIsVerifiedConsumedProvisionedAndTheBalanceRefreshed() {
        openLobby();
        ViewPager pager = openStore();
        long balance = StandIns.getBalance(activity.getSerial());
        IabHelper.setPaidForTests(true);

        page(pager, 2).performClick();
        waitFor("the new balance", () -> actionBarText(R.id.creditsValue).equals(String.valueOf(balance + 600)));
        assertEquals(balance + 600, StandIns.getBalance(activity.getSerial()));
        assertFalse(alertShown());
    }

    @Test
    public void aStoreWithoutItsListingShowsTheListingError() throws Exception {
        // Routes the url factory's client to a closed local port before the lobby opens.
        ReachabilityLoaderTest.loseNetwork(true);
        openLobby();
        openFromDrawer(4);
        waitFor("the listing error", () -> alertShown()
                && text(R.id.alert_message).equals("The product list could not be loaded."));
    }
}
