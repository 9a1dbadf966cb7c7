/*
 * Digit pad built in code from the KEYS table: each row is a horizontal layout of equally weighted
 * buttons, and every button edits the Editable registered last. Digits are appended at the end and
 * the delete key removes the last character, wherever the cursor is.
 */
package com.torvabex.slot.lobby.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fimacomarketing.ngmcasino.R;

/**
 * On-screen digit keyboard: keys 1-9, 0 and a delete key, typing into the registered Editable.
 */
public class KeyboardView extends LinearLayout {

    /**
     * The last row has two entries, so its 0 and delete keys each take half the row instead of a
     * third.
     */
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {"0", null}
    };

    private Editable mEditable;
    private Button mFirstKey;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] keys : KEYS) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (String key : keys) {
                row.addView(createKey(context, key),
                        new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void registerEditable(Editable editable) {
        mEditable = editable;
    }

    /**
     * mFirstKey is the "1" key, the first one the constructor builds.
     */
    public void setFocus() {
        mFirstKey.requestFocus();
    }

    /**
     * A null digit makes the delete key.
     */
    private Button createKey(Context context, final String digit) {
        Button key = new Button(context);
        key.setText(digit == null ? context.getString(R.string.keyboard_delete) : digit);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no Editable registered, every key does nothing.
                if (mEditable == null) {
                    return;
                }
                if (digit != null) {
                    mEditable.append(digit);
                } else if (mEditable.length() > 0) {
                    mEditable.delete(mEditable.length() - 1, mEditable.length());
                }
            }
        });
        if (mFirstKey == null) {
            mFirstKey = key;
        }
        return key;
    }
}
