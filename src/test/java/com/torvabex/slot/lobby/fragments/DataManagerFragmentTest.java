/*
 * Opens the data manager from the drawer after installing three data sets, one of them used by no
 * game. It checks that the list shows only the two games, each with its total size. Deleting a row
 * removes it from the list and from the screen description, uninstalls the data and deletes its
 * folder. The game's selector button then falls back to download.
 */
package com.torvabex.slot.lobby.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torvabex.slot.Flavors;
import com.torvabex.slot.SelectorTestBase;
import com.torvabex.slot.LobbyStart;
import com.torvabex.slot.datamanager.ZipDataManager;
import com.torvabex.slot.lobby.views.LobbyButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** The downloaded data, from the drawer. */
@Category({Flavors.Consumer.class, Flavors.ConsumerBusiness.class})
public class DataManagerFragmentTest extends SelectorTestBase {

    @Test
    public void installedGamesWithTheirSizeAndADeletedOneLeavesTheListAndIsUninstalled() throws Exception {
        install("fruits", "3"); // its version file: 1 byte
        // The 10 * 1024 byte file plus the 1-byte version file make 10241 bytes, the size expected
        // on the Lucky Fruits row below.
        Files.write(new File(dataPath(), "fruits/reels.txt").toPath(), new byte[10 * 1024]);
        install("goldrush", "2");
        install("orphan", "1"); // no game uses it
        openLobby();

        openFromDrawer(2);
        DataManagerFragment data = (DataManagerFragment) activity.getFragmentManager()
                .findFragmentByTag(DataManagerFragment.TAG);
        assertTrue(data.isVisible());
        ListView list = data.getListView();
        // Two rows, not three: the orphan data set is left out of the list.
        assertEquals(2, list.getAdapter().getCount());
        String screen = LobbyStart.describe(activity);
        assertTrue(screen, screen.contains("[Gold Rush]"));
        assertTrue(screen, screen.contains("[Lucky Fruits] [" + Formatter.formatFileSize(activity, 10 * 1024 + 1) + "]"));

        // Clicking row 1, the Lucky Fruits row, reveals its delete button, the row's third child;
        // the wait is there because the button becomes visible only after the click has been
        // handled.
        shadowOf(list).performItemClick(1);
        waitFor("the delete button", () -> ((ViewGroup) list.getChildAt(1)).getChildAt(2).getVisibility() == View.VISIBLE);
        ((ViewGroup) list.getChildAt(1)).getChildAt(2).performClick();
        waitFor("the row to go", () -> list.getChildCount() == 1);

        assertFalse(LobbyStart.describe(activity).contains("Lucky Fruits"));
        assertFalse(ZipDataManager.getInstance().isInstalled("fruits"));
        assertFalse(new File(dataPath(), "fruits").exists());
        openFromDrawer(1);
        assertEquals(LobbyButton.State.DOWNLOAD, button(1).getState());
    }
}
