/*
 * Drives the lobby's navigation drawer in the consumer flavors. The action bar's menu button and
 * the MENU key each toggle the drawer. Drawer positions bring up the data manager, settings, the
 * game selector and, depending on the flavor, the store or the registration dialogs. A second test
 * checks that the drawer adapter rebinds a header view handed back to it, so the view gets the
 * next header's own text.
 */
package com.torvabex.slot.lobby.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.BuildConfig;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.SelectorTestBase;
import com.torvabex.slot.lobby.fragments.DataManagerFragment;
import com.torvabex.slot.lobby.fragments.RegistrationInfoDialog;
import com.torvabex.slot.lobby.fragments.RegistrationLoginDialog;
import com.torvabex.slot.lobby.fragments.RegistrationResultDialog;
import com.torvabex.slot.lobby.fragments.SettingsFragment;
import com.torvabex.slot.lobby.fragments.StoreDialogFragment;

import org.junit.Test;
import org.junit.experimental.categories.Category;

import ru.ksi.android.common.buildconfig.FlavorType;

/** The navigation drawer, and the MENU key that opens it. */
@Category({Flavors.Consumer.class, Flavors.ConsumerBusiness.class})
public class NavigationDrawerTest extends SelectorTestBase {

    // Looks the fragment up by its tag in the activity's fragment manager; the result is null
    // while no fragment with that tag is added, which the registration wait below relies on.
    private Fragment fragment(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void theMenuButtonAndKeyToggleItAndEachItemOpensItsScreen() {
        openLobby();
        View menu = activity.getActionBar().getCustomView().findViewById(R.id.actionbar_button_menu);
        menu.performClick();
        waitForDrawer("the drawer to open", this::drawerOpen);
        menu.performClick();
        // Each toggle is waited out, so the next one starts from a settled drawer; two clicks,
        // then two key presses, leave the drawer closed again.
        waitForDrawer("the drawer to close", () -> !drawerOpen());
        press(KeyEvent.KEYCODE_MENU);
        waitForDrawer("the drawer to open", this::drawerOpen);
        press(KeyEvent.KEYCODE_MENU);
        waitForDrawer("the drawer to close", () -> !drawerOpen());

        openFromDrawer(2);
        assertTrue(fragment(DataManagerFragment.TAG).isVisible());
        assertEquals(activity.getString(R.string.title_data), activity.getTitle());
        openFromDrawer(3);
        assertTrue(fragment(SettingsFragment.TAG).isVisible());
        openFromDrawer(1);
        assertTrue(selectorShown());
        assertEquals(activity.getString(R.string.title_games), activity.getTitle());
        // The plain consumer flavor has five drawer entries, with position 4 the store; the
        // consumer-business flavor has six, with 4 the registration login and 5 the registration
        // info.
        if (BuildConfig.FLAVOR_TYPE_ENUM == FlavorType.CONSUMER) {
            assertEquals(5, activity.mDrawerAdapter.getCount());
            openFromDrawer(4);
            assertTrue(fragment(StoreDialogFragment.TAG).isVisible());
        } else {
            assertEquals(6, activity.mDrawerAdapter.getCount());
            openFromDrawer(4);
            assertTrue(fragment(RegistrationLoginDialog.TAG).isAdded());
            openFromDrawer(5);
            // Position 5 may bring up either the info dialog or a result dialog, so the wait is
            // satisfied by either tag appearing.
            waitFor("the registration info", () -> fragment(RegistrationInfoDialog.TAG) != null
                    || fragment(RegistrationResultDialog.TAG) != null);
        }
    }

    @Test
    public void theHeaderOfTheHeaderlessCoinsItemIsRecycledForTheGamesHeader() {
        openLobby();
        View list = activity.findViewById(R.id.navigation_drawer);
        // as the sticky header does when the list scrolls from the coins item into the games group
        View coinsHeader = activity.mDrawerAdapter.getHeaderView(0, null, (ViewGroup) list);
        // Passing the coins header as the recycled view checks that getHeaderView sets the games
        // header's text on it rather than keeping the old content.
        View gamesHeader = activity.mDrawerAdapter.getHeaderView(1, coinsHeader, (ViewGroup) list);
        assertEquals(activity.getString(R.string.menu_games), ((TextView) gamesHeader).getText().toString());
    }
}
