package com.torvabex.slot.lobby.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.SelectorTestBase;
import com.torvabex.slot.gameclient.GameClientSingleton;
import com.torvabex.slot.lobby.items.DrawerItem;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.experimental.categories.Category;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.StandIns;

/** The credits balance, polled from the game client. */
@Category(Flavors.All.class)
public class GameClientLoaderTest extends SelectorTestBase {

    @Test
    public void theNextPollShowsTheBalanceInTheActionBarAndTheDrawer() {
        openLobby();
        waitForGameClient();
        StandIns.setBalance(GameClientSingleton.getInstance().getClientId(), 4321);

        waitFor("the new balance", () -> actionBarText(R.id.creditsValue).equals("4321"));
        StickyListHeadersListView drawer = (StickyListHeadersListView) activity.findViewById(R.id.navigation_drawer);
        assertEquals("4321 coins", ((DrawerItem) drawer.getAdapter().getItem(0)).getText());
    }

    /** The refresh threads of the lobby's loaders. */
    private static Set<Thread> refreshThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches the thread's class, so plain Thread objects running code of this package are
            // not found; the trailing dot keeps out any other package that merely shares the
            // prefix.
            if (thread.getClass().getName().startsWith(GameClientLoader.class.getPackage().getName() + ".")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void closingTheLobbyEndsItsLoadersPolling() throws Exception {
        Set<Thread> before = refreshThreads();
        openLobby();
        waitForGameClient();
        Set<Thread> polling = refreshThreads();
        // Threads already alive before openLobby are left out, so only this lobby's threads are
        // awaited.
        polling.removeAll(before);
        assertFalse(polling.isEmpty());

        controller.pause().stop().destroy();
        controller = null;
        for (Thread thread : polling) {
            // join gives up silently after 5 seconds, so isAlive is what fails the test, with the
            // thread's name as the message.
            thread.join(5000);
            assertFalse(thread.getName(), thread.isAlive());
        }
    }
}
