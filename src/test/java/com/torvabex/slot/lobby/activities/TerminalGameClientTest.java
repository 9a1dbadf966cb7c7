/*
 * Checks the business terminal's game client. Once the lobby opens, the client id is nonzero and
 * equals the activity's serial, with the expected server address, port and server type. A lost
 * game server brings up the no-connection dialog showing that serial, and the dialog leaves once
 * the server is reachable again. The second test starts with the server down, so the client cannot
 * initialise until it comes back.
 */
package com.torvabex.slot.lobby.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.gameclient.ServerType;
import com.torvabex.slot.lobby.fragments.NoConnectionDialogFragment;

import org.junit.Test;
import org.junit.experimental.categories.Category;

import standin.StandIns;

/** The game client of a terminal, made from its ANDROID_ID. */
@Category(Flavors.Business.class)
public class TerminalGameClientTest extends TerminalTestBase {

    @Test
    public void connectsAndShowsNoConnectionFromAFailedPollToTheRecovery() {
        openLobby();
        assertNotEquals(0, terminal());
        assertEquals(terminal(), activity.getSerial());
        assertEquals("127.0.0.1", activity.getServerIp());
        assertEquals(18090, activity.getServerPort());
        assertEquals(ServerType.GLOBAL, activity.mServerType);

        // The connection drops, so the next poll fails; the connect after it succeeds again.
        StandIns.setGameServerUp(false);
        StandIns.setGameServerUp(true);
        // The dialog is awaited after the server is already back up, so the test relies on the
        // failed poll having shown it before the next connect clears it.
        String serial = text(waitForDialog(NoConnectionDialogFragment.TAG), R.id.no_connection_dialog_serial);
        assertEquals("Serial: " + terminal(), serial);
        waitForNoDialog(NoConnectionDialogFragment.TAG);
    }

    @Test
    public void repeatedInitFailureShowsNoConnectionUntilTheServerIsUp() {
        StandIns.setGameServerUp(false);
        openLobby();
        String serial = text(waitForDialog(NoConnectionDialogFragment.TAG), R.id.no_connection_dialog_serial);
        assertEquals("Serial: " + activity.getSerial(), serial);

        StandIns.setGameServerUp(true);
        waitForNoDialog(NoConnectionDialogFragment.TAG);
        // Id, serial and port are checked only after the dialog has gone, once initialisation has
        // succeeded.
        assertNotEquals(0, terminal());
        assertEquals(terminal(), activity.getSerial());
        assertEquals(18090, activity.getServerPort());
    }
}
