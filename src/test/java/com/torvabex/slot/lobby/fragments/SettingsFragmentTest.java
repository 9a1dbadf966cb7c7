/*
 * Checks the Wi-Fi-only preference end to end in the consumer and consumer-business flavors. The
 * settings fragment, opened from drawer entry 3, writes the preference when its first list row is
 * tapped. After that, a download tap on button 1 of drawer entry 1 must be refused with the Wi-Fi
 * error alert, with nothing left in progress and the button still in its DOWNLOAD state.
 */
package com.torvabex.slot.lobby.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.SelectorTestBase;
import com.torvabex.slot.lobby.views.LobbyButton;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** The Wi-Fi-only setting, saved and read by the download. */
@Category({Flavors.Consumer.class, Flavors.ConsumerBusiness.class})
public class SettingsFragmentTest extends SelectorTestBase {

    @Test
    public void wifiOnlyIsSavedAndStopsADownloadOnAMeteredNetwork() {
        openLobby();
        openFromDrawer(3);
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager()
                .findFragmentByTag(SettingsFragment.TAG);
        assertTrue(settings.isVisible());
        assertEquals(activity.getString(R.string.title_settings), activity.getTitle());

        shadowOf((ListView) settings.getView().findViewById(android.R.id.list)).performItemClick(0);
        // The default of false means this passes only when the tap wrote true, not when the key is
        // simply absent.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.pref_wifi_only), false));

        openFromDrawer(1);
        button(1).performClick(); // Robolectric's active network is mobile: metered
        assertTrue(alertShown());
        assertEquals(activity.getString(R.string.alert_download_wifi_error_message), text(R.id.alert_message));
        assertFalse(activity.inProgress());
        assertEquals(LobbyButton.State.DOWNLOAD, button(1).getState());
    }
}
