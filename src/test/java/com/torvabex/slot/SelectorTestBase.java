package com.torvabex.slot;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.datamanager.ZipDataManager;
import com.torvabex.slot.gameclient.GameClientSingleton;
import com.torvabex.slot.lobby.views.LobbyButton;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The selector's buttons, keys, the drawer and installed modules, for the tests that use them. */
public abstract class SelectorTestBase extends LobbyTestBase {

    /** The lobby's data path: Robolectric's external storage is not mounted, so it lies in the files dir. */
    protected static String dataPath() throws IOException {
        return RuntimeEnvironment.getApplication().getFilesDir().getCanonicalPath() + "/slot_data/data/";
    }

    /** Before the lobby opens: the module counts as installed at the version. */
    protected static void install(String module, String version) throws IOException {
        ZipDataManager.create(dataPath(), RuntimeEnvironment.getApplication());
        ZipDataManager.getInstance().setInstalledVersion(module, version);
    }

    /** The button of the game at the place (1 to 21). */
    protected LobbyButton button(int place) {
        return (LobbyButton) activity.findViewById(R.id.selector_pager).findViewById(place - 1);
    }

    protected void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    protected void waitForGameClient() {
        waitFor("the game client", () -> GameClientSingleton.getInstance() != null
                && GameClientSingleton.getInstance().isConnected() && activity.getSerial() != 0);
    }

    protected boolean drawerOpen() {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT);
    }

    /** Waits, moving the drawer's slide on each step as a drawn frame does (Robolectric draws no frames). */
    protected void waitForDrawer(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            activity.findViewById(R.id.drawer_layout).computeScroll();
            return condition.getAsBoolean();
        });
    }

    /** Opens the drawer with the menu button, clicks the item's row and waits until the drawer has closed. */
    protected void openFromDrawer(int position) {
        activity.getActionBar().getCustomView().findViewById(R.id.actionbar_button_menu).performClick();
        waitForDrawer("the drawer to open", this::drawerOpen);
        ListView list = ((StickyListHeadersListView) activity.findViewById(R.id.navigation_drawer)).getWrappedList();
        shadowOf(list).performItemClick(position);
        waitForDrawer("the drawer to close", () -> !drawerOpen());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
