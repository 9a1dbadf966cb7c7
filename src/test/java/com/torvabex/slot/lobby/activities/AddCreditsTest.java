/*
 * Drives AddCreditsDialogFragment from the action bar and the on-screen keyboard, then waits until
 * the lobby's credits reach the balance the test expects. It covers a 3-digit voucher, length
 * checks under the LOCAL server type, and a failed activation after a successful one, which must
 * leave the stored pscode unchanged.
 */
package com.torvabex.slot.lobby.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.gameclient.ServerType;
import com.torvabex.slot.lobby.fragments.AddCreditsDialogFragment;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** Add credits with a code typed on the on-screen keyboard. */
@Category(Flavors.Business.class)
public class AddCreditsTest extends TerminalTestBase {

    private static final String TAG = AddCreditsDialogFragment.TAG;

    /** Opens the dialog from the action bar, types the code and presses OK. */
    private View enter(String code) {
        // Returns the dialog's view after OK, so callers can still read its message.
        clickBar(R.id.actionbar_button_add_credits);
        View dialog = waitForDialog(TAG);
        type(dialog.findViewById(R.id.keyboardView), code);
        dialog.findViewById(R.id.addCreditsOkButton).performClick();
        return dialog;
    }

    @Test
    public void aVoucherIsCreditedAndTheBalanceRefreshed() {
        openLobby();
        // The balance is read first, so each expected total is relative: a code worth 50 on a
        // balance of 1000 waits for 1050.
        long before = StandIns.getBalance(terminal());
        View dialog = enter("480");
        assertEquals("Enter the code.", text(dialog, R.id.addCreditsMessage));
        waitForCredits(before + 50);
    }

    @Test
    public void onlyCodesOf3Or12DigitsGoToTheActivationOfTheServerType() {
        // The finally block puts GLOBAL back, so later tests in the same JVM do not inherit LOCAL.
        StandIns.setServerType("LOCAL");
        try {
            openLobby();
            assertEquals(ServerType.LOCAL, activity.mServerType);
            long before = StandIns.getBalance(terminal());

            // Four digits fail the length check: only a toast appears and the dialog stays open.
            View dialog = enter("3456");
            assertEquals("The code must have 3 or 12 digits.", ShadowToast.getTextOfLatestToast());
            assertNotNull(dialog(TAG));
            // Closing it and waiting until it is gone lets the next enter open a new dialog.
            dialog.findViewById(R.id.addCreditsCancelButton).performClick();
            waitForNoDialog(TAG);

            enter("345678901234");
            waitForCredits(before + 3000);
        } finally {
            StandIns.setServerType("GLOBAL");
        }
    }

    @Test
    public void anActivationErrorTriesThePictureSystem() {
        openLobby();
        long before = StandIns.getBalance(terminal());
        enter("909");
        waitForCredits(before + 90);
        // The pscode is saved by the first successful activation and read as the value to compare
        // against.
        String pscode = activity.mPreferences.getString("pscode", null);
        assertTrue(pscode, pscode.startsWith("PS"));

        enter("999");
        // After the rejected code the dialog opens again with the retry message.
        waitFor("the dialog again", () -> dialog(TAG) != null && dialog(TAG).getView() != null
                && ((TextView) dialog(TAG).getView().findViewById(R.id.addCreditsMessage)).getText().toString()
                .equals("The code was not accepted. Enter it again."));
        assertEquals(pscode, activity.mPreferences.getString("pscode", null));
    }
}
