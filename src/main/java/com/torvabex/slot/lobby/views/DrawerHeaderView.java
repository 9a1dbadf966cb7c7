/*
 * Section label for the drawer menu, styled in code as bold, upper-cased 14sp text.
 */
package com.torvabex.slot.lobby.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.fimacomarketing.ngmcasino.R;

/**
 * Section header of the drawer menu.
 */
public class DrawerHeaderView extends TextView {

    public DrawerHeaderView(Context context) {
        super(context);
        // 8dp converted to pixels, for example 16px at density 2.0; the left and right sides get
        // twice that.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(2 * padding, padding, 2 * padding, padding);
        setTextColor(getResources().getColor(R.color.views_header_text));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTypeface(Typeface.DEFAULT_BOLD);
        setAllCaps(true);
    }
}
