package com.torvabex.slot.lobby.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.LobbyTestBase;
import com.torvabex.slot.gameclient.GameClientSingleton;

/** The BUSINESS terminal's action bar buttons and dialogs, for the terminal's tests. */
public abstract class TerminalTestBase extends LobbyTestBase {

    protected void clickBar(int id) {
        activity.getActionBar().getCustomView().findViewById(id).performClick();
    }

    /** Presses the keys of the digits on a KeyboardView. */
    protected static void type(View keyboard, String digits) {
        for (char digit : digits.toCharArray()) {
            for (int r = 0; r < ((ViewGroup) keyboard).getChildCount(); r++) {
                ViewGroup row = (ViewGroup) ((ViewGroup) keyboard).getChildAt(r);
                for (int k = 0; k < row.getChildCount(); k++) {
                    if (((TextView) row.getChildAt(k)).getText().toString().equals(String.valueOf(digit))) {
                        row.getChildAt(k).performClick();
                    }
                }
            }
        }
    }

    /** The terminal's id at the game server: its serial. */
    protected static int terminal() {
        return GameClientSingleton.getInstance().getClientId();
    }

    protected void waitForCredits(long credits) {
        waitFor("credits " + credits, () -> actionBarText(R.id.creditsValue).equals(String.valueOf(credits)));
    }
}
