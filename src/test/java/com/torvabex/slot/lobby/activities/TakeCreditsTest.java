/*
 * Tests taking a business terminal's credits as a voucher. Each test sets the balance at the
 * server, waits for the action bar to show it, then answers the confirm dialog by key or click. On
 * success the balance becomes zero and a voucher code is shown. Without credits there is no
 * confirm dialog, and a balance gone by the time of the request yields an error message.
 */
package com.torvabex.slot.lobby.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.lobby.fragments.TakeCreditsConfirmDialogFragment;
import com.torvabex.slot.lobby.fragments.TakeCreditsDialogFragment;

import org.junit.Test;
import org.junit.experimental.categories.Category;

import standin.StandIns;

/** Take all credits as a voucher. */
@Category(Flavors.Business.class)
public class TakeCreditsTest extends TerminalTestBase {

    private static final String CONFIRM = TakeCreditsConfirmDialogFragment.TAG;

    /** Gives the terminal credits at the server and waits until the action bar shows them. */
    private void credits(long credits) {
        StandIns.setBalance(terminal(), credits);
        waitForCredits(credits);
    }

    /** Presses the key in the confirm dialog, its OK button focused. */
    private void key(int code) {
        // The OK button is focused first so the key arrives as it would with that button selected;
        // dispatching through the dialog sends the key to the dialog rather than to the activity.
        waitForDialog(CONFIRM).findViewById(R.id.takeCreditsConfirmOkButton).requestFocus();
        Dialog dialog = dialog(CONFIRM).getDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Idling the main looper runs whatever the key posted, so the dialog's state can be
        // asserted straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCreditsBecomeAVoucherCode() {
        openLobby();
        // A stored pscode is written first so the test can check that taking the credits removes
        // it.
        activity.mPreferences.edit().putString("pscode", "PS999999").commit();
        credits(300);

        clickBar(R.id.actionbar_button_take_credits);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        String message = text(waitForDialog(TakeCreditsDialogFragment.TAG), R.id.take_credits_dialog_message);

        assertEquals(0, StandIns.getBalance(terminal()));
        assertTrue(message, message.matches("Voucher code: \\d{3}"));
        assertNull(activity.mPreferences.getString("pscode", null));
        waitForCredits(0);
    }

    @Test
    public void onlyWithCreditsAndOnlyItsKeys() {
        openLobby();
        credits(40);
        clickBar(R.id.actionbar_button_take_credits);
        // ENTER leaves the confirm dialog open, while BUTTON_5 dismisses it without taking
        // anything, so the balance stays at 40.
        key(KeyEvent.KEYCODE_ENTER);
        assertNotNull(dialog(CONFIRM));
        key(KeyEvent.KEYCODE_BUTTON_5);
        assertNull(dialog(CONFIRM));
        assertEquals(40, StandIns.getBalance(terminal()));

        credits(0);
        clickBar(R.id.actionbar_button_take_credits);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(CONFIRM));
    }

    @Test
    public void anErrorShowsItsMessage() {
        openLobby();
        credits(20);
        // The balance is zeroed at the server after the bar has shown 20, so the lobby still
        // offers to take credits but the request finds none and the error message appears.
        StandIns.setBalance(terminal(), 0);
        clickBar(R.id.actionbar_button_take_credits);
        waitForDialog(CONFIRM).findViewById(R.id.takeCreditsConfirmOkButton).performClick();
        assertEquals("The credits could not be taken.",
                text(waitForDialog(TakeCreditsDialogFragment.TAG), R.id.take_credits_dialog_message));
    }
}
