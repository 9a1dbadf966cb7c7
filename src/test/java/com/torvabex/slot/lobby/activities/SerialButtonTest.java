/*
 * Checks the business action bar's serial button. A press shows the serial text, with the terminal
 * id and the server address, and the version text. Both become invisible once the main looper's
 * clock has advanced a full minute, or at once when the button is pressed again.
 */
package com.torvabex.slot.lobby.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;

import java.time.Duration;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** The serial button shows the serial, the server and the client version for a while. */
@Category(Flavors.Business.class)
public class SerialButtonTest extends TerminalTestBase {

    @Test
    public void showsSerialAndVersionUntilAMinutePassesOrASecondPress() {
        openLobby();
        View bar = activity.getActionBar().getCustomView();

        clickBar(R.id.serialButton);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.serialText).getVisibility());
        assertEquals("Serial " + terminal() + " 127.0.0.1", actionBarText(R.id.serialText));
        assertEquals("Version 1207", actionBarText(R.id.versionText));
        // Idling 59 seconds and then one more pins the timeout to exactly a minute: the texts are
        // still visible at 59 seconds and gone at 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.versionText).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.serialText).getVisibility());
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.versionText).getVisibility());

        // The second half starts a fresh display and checks that a second press hides both texts
        // without waiting for the timer.
        clickBar(R.id.serialButton);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.serialText).getVisibility());
        clickBar(R.id.serialButton);
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.serialText).getVisibility());
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.versionText).getVisibility());
    }
}
