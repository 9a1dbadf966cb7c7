/*
 * Checks that in the business flavor the lobby's navigation drawer is locked closed, and that a
 * click on the action bar's menu button still leaves it shut.
 */
package com.torvabex.slot.lobby.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.SelectorTestBase;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** In BUSINESS: no drawer for the terminal's player. */
@Category(Flavors.Business.class)
public class LockedDrawerTest extends SelectorTestBase {

    @Test
    public void theDrawerStaysLocked() throws Exception {
        openLobby();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.mDrawerLayout.getDrawerLockMode(Gravity.LEFT));
        activity.getActionBar().getCustomView().findViewById(R.id.actionbar_button_menu).performClick();
        run(500);
        // computeScroll advances the DrawerLayout's drag settling, so an opening started by the
        // click would already show in drawerOpen when it is checked.
        activity.mDrawerLayout.computeScroll();
        assertFalse(drawerOpen());
    }
}
