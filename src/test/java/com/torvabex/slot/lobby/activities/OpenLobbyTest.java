/*
 * Opens the lobby in every flavor and checks the selector that follows: the action bar is showing,
 * the game pager has two pages with its page indicator visible, the first button's tag holds the
 * first game's description, and index 20 of the description list is a later game in place order.
 */
package com.torvabex.slot.lobby.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.LobbyTestBase;
import com.torvabex.slot.lobby.items.GameDescription;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** Open the lobby. */
@Category(Flavors.All.class)
public class OpenLobbyTest extends LobbyTestBase {

    @Test
    public void splashThenSelectorWithAButtonPerGameInPlaceOrder() {
        openLobby();

        assertTrue(activity.getActionBar().isShowing());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.selector_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selector_pager_indicator).getVisibility());
        View first = pager.findViewById(0);
        assertEquals("Lucky Fruits", ((GameDescription) first.getTag()).name);
        assertEquals("Royal Cherries", activity.mGamesDescriptions.get(20).name);
    }
}
