/*
 * Checks the state each selector button shows for its game: ready, update or download, or a
 * disabled button with a not-enough-memory or coming-soon badge. Device memory is set through the
 * shadow ActivityManager, and two games are installed before the lobby opens. So a button's state
 * depends on the installed version, the catalogue version and the game's memory need. Clicks on
 * disabled buttons must do nothing.
 */
package com.torvabex.slot.lobby.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.ImageView;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.SelectorTestBase;
import com.torvabex.slot.lobby.views.LobbyButton;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.robolectric.RuntimeEnvironment;

/** Each game's state on its button. */
@Category(Flavors.All.class)
public class SelectorPagerAdapterTest extends SelectorTestBase {

    /**
     * Asserts the button is disabled, then returns the resource id that its badge, the button's
     * second child, was created from.
     */
    private int badge(int place) {
        LobbyButton button = button(place);
        assertFalse(button.isEnabled());
        return shadowOf(((ImageView) button.getChildAt(1)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void downloadUpdateReadyComingSoonAndNotEnoughMemory() throws Exception {
        // 300 MB: a module may take 70 % of it, 210 MB
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 300L * 1024 * 1024;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        install("fruits", "3");
        install("diamonds", "4");
        openLobby();

        assertEquals(LobbyButton.State.READY, button(1).getState());
        assertEquals(LobbyButton.State.UPDATE, button(3).getState()); // catalogue version 5, 192 MB
        assertEquals(LobbyButton.State.DOWNLOAD, button(21).getState());
        // Traced against the 210 MB limit: place 3 needs 192 MB and so may update, while place 2
        // needs 256 MB and gets the not-enough-memory badge instead.
        assertEquals(R.drawable.not_enough_memory, badge(2)); // 256 MB
        assertEquals(R.drawable.not_enough_memory, badge(4));
        assertEquals(R.drawable.coming_soon, badge(5)); // disabled, 128 MB
        assertEquals(R.drawable.coming_soon, badge(20));

        // a disabled button does nothing
        button(5).performClick();
        // Neither disabled button may start a download or show an alert, and the enabled button at
        // place 1 stays enabled afterwards.
        button(2).performClick();
        assertFalse(activity.inProgress());
        assertFalse(alertShown());
        assertTrue(button(1).isEnabled());
    }
}
