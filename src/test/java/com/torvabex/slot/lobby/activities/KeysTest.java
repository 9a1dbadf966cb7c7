/*
 * Checks the selector's keys with the fruits module installed at version 3. F7 and BUTTON_1 each
 * move focus to the next button, and four keys each start an activity from the first button. Three
 * key pairs move the pager one page forward and back. A second test expects BACK to move the lobby
 * back and finish a game, except in the BUSINESS flavour, where both stay.
 */
package com.torvabex.slot.lobby.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.BuildConfig;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.SelectorTestBase;
import com.torvabex.slot.game.GameActivity;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.robolectric.Robolectric;

import ru.ksi.android.common.buildconfig.FlavorType;

/** Keys on the selector and in the game. */
@Category(Flavors.All.class)
public class KeysTest extends SelectorTestBase {

    @Test
    public void focusClickAndPageKeys() throws Exception {
        install("fruits", "3");
        openLobby();
        waitForGameClient();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.selector_pager);

        // Button ids are place minus 1, so id 0 is the first button and id 1 the second.
        assertEquals(0, pager.findFocus().getId());
        press(KeyEvent.KEYCODE_F7);
        assertEquals(1, pager.findFocus().getId());
        press(KeyEvent.KEYCODE_BUTTON_1);
        assertEquals(2, pager.findFocus().getId());
        View actionBarButton = activity.getActionBar().getCustomView().findViewById(
                BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS ? R.id.actionbar_button_add_credits
                        : R.id.actionbar_button_menu);
        actionBarButton.setFocusableInTouchMode(true); // as out of touch mode, on a keyboard
        assertTrue(actionBarButton.requestFocus());
        press(KeyEvent.KEYCODE_F7); // the focus is in the action bar, where F7 moves nothing
        assertTrue(actionBarButton.isFocused());

        button(1).requestFocus(); // READY: a click starts the game
        // getNextStartedActivity consumes the recorded intent, so each key must start an activity
        // of its own to pass.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_F8,
                KeyEvent.KEYCODE_BUTTON_2}) {
            press(key);
            assertNotNull(KeyEvent.keyCodeToString(key), shadowOf(activity).getNextStartedActivity());
        }

        // Keys are paired by index, and F2 undoes both F6 and BUTTON_6; each pair ends on page 0,
        // so the next pair starts from the same page.
        int[] next = {KeyEvent.KEYCODE_F6, KeyEvent.KEYCODE_BUTTON_4, KeyEvent.KEYCODE_BUTTON_6};
        int[] previous = {KeyEvent.KEYCODE_F2, KeyEvent.KEYCODE_BUTTON_5, KeyEvent.KEYCODE_F2};
        for (int i = 0; i < next.length; i++) {
            press(next[i]);
            assertEquals(KeyEvent.keyCodeToString(next[i]), 1, pager.getCurrentItem());
            press(previous[i]);
            assertEquals(KeyEvent.keyCodeToString(previous[i]), 0, pager.getCurrentItem());
        }
    }

    @Test
    public void backLeavesTheSelectorAndTheGameExceptOnATerminal() {
        boolean terminal = BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS;
        openLobby();
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(!terminal, shadowOf(activity).isTaskMovedToBack());
        // BACK may move the lobby's task back but must never finish the lobby.
        assertFalse(activity.isFinishing());

        // The game is built with no intent extras, unlike in GameActivityHideTest.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // isFinishing is true only if BACK called finish, which must happen outside BUSINESS
        // alone.
        assertEquals(!terminal, game.isFinishing());
    }
}
