/*
 * Registers a business terminal with the register button in the action bar. The test types an
 * operator login into the login dialog and confirms it. It then expects a result dialog titled
 * Register, with a message naming the terminal's new numeric id.
 */
package com.torvabex.slot.lobby.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.lobby.fragments.RegistrationLoginDialog;
import com.torvabex.slot.lobby.fragments.RegistrationResultDialog;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** In BUSINESS: register the terminal from the action bar. */
@Category(Flavors.Business.class)
public class RegisterTerminalTest extends TerminalTestBase {

    @Test
    public void theRegisterButtonRegistersTheTerminalUnderTheOperatorsLogin() {
        openLobby();
        clickBar(R.id.actionbar_button_register);
        View dialog = waitForDialog(RegistrationLoginDialog.TAG);
        ((EditText) dialog.findViewById(R.id.registration_login_dialog_login)).setText("cashier7");
        dialog.findViewById(R.id.registration_login_dialog_ok_button).performClick();
        View result = waitForDialog(RegistrationResultDialog.TAG);
        assertEquals("Register", text(result, R.id.registration_result_dialog_title));
        // Only the form of the id is matched, as one or more digits, since its value is not fixed
        // by the test.
        assertTrue(text(result, R.id.registration_result_dialog_message).matches("Terminal registered as \\d+\\."));
    }
}
