/*
 * Horizontal drawer row built in code: a 32dp icon followed by an 18sp text, filled through
 * setImageResource and setText.
 */
package com.torvabex.slot.lobby.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fimacomarketing.ngmcasino.R;

/**
 * Drawer menu row: an icon and a text.
 */
public class DrawerItemView extends LinearLayout {

    private ImageView mIcon;
    private TextView mText;

    public DrawerItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Centres the text vertically against the taller icon.
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);

        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(dp(32), dp(32)));

        mText = new TextView(context);
        mText.setTextColor(getResources().getColor(R.color.views_text));
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Left padding only, which makes the gap between the icon and the text.
        mText.setPadding(dp(12), 0, 0, 0);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setImageResource(int resId) {
        mIcon.setImageResource(resId);
    }

    /**
     * Converts dp to whole pixels by screen density, for example dp(12) is 18px at density 1.5 and
     * 12px at 1.0.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
