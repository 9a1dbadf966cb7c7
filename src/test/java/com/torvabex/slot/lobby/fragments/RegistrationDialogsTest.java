/*
 * Tests registering the terminal and reading its registration info in the consumer-business
 * flavor, from drawer positions 4 and 5. Helpers drive the dialogs: one types a login and confirms
 * it, and the other checks the result dialog's title, closes it and returns its message, so
 * registrations can be chained. The tests cover an accepted and a refused login, the profile list,
 * errors before sign-in, and network failures on the registry's requests alone.
 */
package com.torvabex.slot.lobby.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.SelectorTestBase;
import com.torvabex.slot.lobby.loaders.ReachabilityLoaderTest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** Register the terminal, its registration info. */
@Category(Flavors.ConsumerBusiness.class)
public class RegistrationDialogsTest extends SelectorTestBase {

    /** Drawer -> register, the login typed into the login dialog, OK: returns the result dialog's message. */
    private String register(String login) {
        openFromDrawer(4);
        View loginDialog = waitForDialog(RegistrationLoginDialog.TAG);
        ((EditText) loginDialog.findViewById(R.id.registration_login_dialog_login)).setText(login);
        loginDialog.findViewById(R.id.registration_login_dialog_ok_button).performClick();
        // The result is checked against the register title, so an error from the registration must
        // come back in the same result dialog.
        return result(R.string.register);
    }

    /** Waits for the result dialog, checks its title, closes it and returns its message. */
    private String result(int titleId) {
        View result = waitForDialog(RegistrationResultDialog.TAG);
        assertEquals(activity.getString(titleId), text(result, R.id.registration_result_dialog_title));
        String message = text(result, R.id.registration_result_dialog_message);
        // Closing the dialog and waiting for it to go lets a later call find a new result dialog
        // rather than this one.
        result.findViewById(R.id.registration_result_dialog_ok_button).performClick();
        waitForNoDialog(RegistrationResultDialog.TAG);
        return message;
    }

    @Test
    public void anOperatorLoginRegistersTheTerminalAnUnknownOneIsRefused() {
        openLobby();
        waitForSignIn();
        assertEquals("Unknown operator login.", register("nobody"));
        assertTrue(register("operator").matches("Terminal registered as \\d+\\."));
    }

    @Test
    public void registrationInfoListsTheTerminalsProfiles() {
        openLobby();
        waitForSignIn();
        // The OK handler is called directly with the login, skipping the login dialog; the alias
        // is then taken from the message by removing every non-digit.
        activity.onRegistrationDialogOkClick("cashier7");
        String alias = result(R.string.register).replaceAll("\\D", "");

        openFromDrawer(5);
        ViewGroup profiles = (ViewGroup) waitForDialog(RegistrationInfoDialog.TAG)
                .findViewById(R.id.registration_info_dialog_profiles);
        boolean listed = false;
        for (int i = 0; i < profiles.getChildCount(); i++) {
            // A profile row must read the alias, three tabs and the login; any one matching row
            // passes.
            listed |= ((TextView) profiles.getChildAt(i)).getText().toString().equals(alias + "\t\t\tcashier7");
        }
        assertTrue(listed);
    }

    @Test
    public void beforeSignInRegistrationGivesItsErrorCodeAndTheInfoError40() throws Exception {
        // With the network lost before sign-in, registration is expected to give error 42, and the
        // info request to report an unregistered terminal.
        ReachabilityLoaderTest.loseNetwork(true);
        openLobby();
        assertEquals("Registration failed, error 42.", register("operator"));
        openFromDrawer(5);
        assertEquals("The terminal is not registered.", result(R.string.menu_registration_info));
    }

    @Test
    public void aRegistrationOrItsInfoFailingOnTheNetworkShowsItsError() throws Exception {
        openLobby();
        waitForSignIn();
        InetSocketAddress closed = ReachabilityLoaderTest.closedPort();
        ProxySelector proxies = ProxySelector.getDefault();
        // the registry's requests go through a closed port, as with no network; the others as before
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.getHost().equals("registry.example")
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, closed)) : proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            assertEquals("Registration failed, error 0.", register("operator"));
            openFromDrawer(5);
            assertEquals("Registration info failed, error 0.", result(R.string.menu_registration_info));
        } finally {
            // The previous proxy selector is restored in finally, so later tests reach the
            // registry even when an assertion here fails.
            ProxySelector.setDefault(proxies);
        }
    }
}
