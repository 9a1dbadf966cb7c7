/*
 * Opens the lobby and checks that the first started service is ControlService in the BUSINESS
 * flavour and in no other. It then sends ACTION_HIDE and expects the visible lobby's task to move
 * back.
 */
package com.torvabex.slot.lobby.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.torvabex.slot.BuildConfig;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.LobbyTestBase;

import org.junit.Test;
import org.junit.experimental.categories.Category;

import ru.ksi.android.common.buildconfig.FlavorType;
import ru.ksi.android.common.services.ControlService;

/** The BUSINESS lobby starts ControlService; a hide command moves the visible lobby back in every flavour. */
@Category(Flavors.All.class)
public class HideOnCommandTest extends LobbyTestBase {

    @Test
    public void aHideBroadcastMovesTheVisibleLobbyBack() {
        openLobby();
        // Returns the earliest recorded service start, or null if none, so only the first is
        // checked.
        Intent service = shadowOf(activity).getNextStartedService();
        // Both sides are booleans: outside BUSINESS the left side is false, so either no service
        // was started or the first one is not ControlService.
        assertEquals(BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.BUSINESS,
                service != null && service.getComponent().getClassName().equals(ControlService.class.getName()));
        // Checked before the broadcast, so the later true can only come from it.
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ControlService.ACTION_HIDE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
