/*
 * Checks the sign-up gift in the consumer flavors. A device whose ANDROID_ID belongs to a new user
 * gets the gift dialog, with the amount highlighted in the gift colour. After the dialog is closed
 * and the lobby is rebuilt for the same user, no gift dialog appears. The user is chosen by
 * writing ANDROID_ID into the secure settings before each lobby start.
 */
package com.torvabex.slot.lobby.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.LobbyTestBase;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.robolectric.RuntimeEnvironment;

/** The gift. */
@Category({Flavors.Consumer.class, Flavors.ConsumerBusiness.class})
public class GiftDialogFragmentTest extends LobbyTestBase {

    @Test
    public void aNewUserGetsTheGiftDialogWithTheNumberHighlightedAKnownOneNone() throws Exception {
        user("gift-user");
        openLobby();
        // Both the fragment and its view are awaited, since the fragment can be found by its tag
        // before its view exists.
        waitFor("the gift dialog", () -> gift() != null && gift().getView() != null);
        TextView message = (TextView) gift().getView().findViewById(R.id.gift_dialog_message);
        assertEquals("Gift: 500 credits for you!", message.getText().toString());
        Spanned spanned = (Spanned) message.getText();
        // Only the first foreground span is checked; its start and end must enclose exactly the
        // number 500.
        ForegroundColorSpan highlight = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)[0];
        assertEquals("500", spanned.subSequence(spanned.getSpanStart(highlight), spanned.getSpanEnd(highlight))
                .toString());
        assertEquals(activity.getResources().getColor(R.color.gift_dialog_yellow_color),
                highlight.getForegroundColor());
        gift().getView().findViewById(R.id.gift_dialog_button).performClick();
        waitFor("the dialog to close", () -> gift() == null);

        // The lobby started again, as a new process starts it, by the same user.
        controller.pause().stop().destroy();
        prepareDevice();
        user("gift-user");
        openLobby();
        // Sign-in is awaited before the null check, so a gift that would follow sign-in is not
        // missed.
        waitForSignIn();
        assertNull(gift());
    }

    /** The device's ANDROID_ID, the user id when there is no Google account. */
    private static void user(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                androidId);
    }

    private GiftDialogFragment gift() {
        return (GiftDialogFragment) activity.getFragmentManager().findFragmentByTag(GiftDialogFragment.TAG);
    }
}
