/*
 * Launches GameActivity with a server, serial and game name in its intent, then sends the
 * ACTION_HIDE broadcast twice. The first goes while the activity is stopped and the second after
 * it resumes, and only the second may move the task back.
 */
package com.torvabex.slot.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.torvabex.slot.Flavors;
import com.torvabex.slot.LobbyTestBase;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.ksi.android.common.services.ControlService;

/** A hide command moves the game back while it is visible, and only then. */
@Category(Flavors.All.class)
public class GameActivityHideTest extends LobbyTestBase {

    private void hide(GameActivity game) {
        // LocalBroadcastManager hands the broadcast to receivers through a main-thread handler, so
        // the looper must idle before anything can be asserted.
        LocalBroadcastManager.getInstance(game).sendBroadcast(new Intent(ControlService.ACTION_HIDE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGameHidesOnlyWhileVisible() {
        Intent intent = new Intent().putExtra("SERVER_IP", "127.0.0.1").putExtra("SERIAL_ID", 1L)
                .putExtra("GAME_NAME_MESSAGE", "fruits");
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        // Stopped, the game is not visible, so the broadcast must leave the task where it is.
        game.pause().stop();
        hide(game.get());
        assertFalse(shadowOf(game.get()).isTaskMovedToBack());

        // Follows the lifecycle of a stopped activity coming back to the front.
        game.restart().start().resume();
        hide(game.get());
        assertTrue(shadowOf(game.get()).isTaskMovedToBack());
        game.pause().stop().destroy();
    }
}
