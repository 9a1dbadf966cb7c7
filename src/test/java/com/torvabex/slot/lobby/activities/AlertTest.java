package com.torvabex.slot.lobby.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.LobbyTestBase;

import java.time.Duration;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** Alerts. */
@Category(Flavors.All.class)
public class AlertTest extends LobbyTestBase {

    /**
     * Shows an alert from resource ids and checks its title, message and icon. It then advances
     * the main looper's clock to show the alert still up at 4.9 s and gone by 5.1 s. A second
     * alert, built from strings, closes when its container is clicked.
     */
    @Test
    public void titleMessageAndIconThenHiddenAfterFiveSecondsOrOnATap() {
        openLobby();
        activity.showAlertMessage(R.string.alert_alert, R.string.alert_download_error_message, R.drawable.alert_alert);
        assertTrue(alertShown());
        assertEquals(activity.getString(R.string.alert_alert), text(R.id.alert_title));
        assertEquals(activity.getString(R.string.alert_download_error_message), text(R.id.alert_message));
        ImageView icon = (ImageView) activity.findViewById(R.id.alert_icon);
        // Drawables cannot be compared directly, so the shadow tells which resource id the icon
        // was created from.
        assertEquals(R.drawable.alert_alert, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // idleFor moves the looper's clock without waiting in real time; 4900 and then 200 ms
        // bracket the five-second hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(alertShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(alertShown());

        activity.showAlertMessage("Note", "Tap to close", R.drawable.alert_information);
        assertEquals("Tap to close", text(R.id.alert_message));
        activity.findViewById(R.id.alert_container).performClick();
        assertFalse(alertShown());
    }
}
