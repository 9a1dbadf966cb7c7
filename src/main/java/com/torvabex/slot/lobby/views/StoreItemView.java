/*
 * Lays a bold 28 sp coin count at the top centre and a 22 sp price at the bottom centre over a
 * background drawable, inside 12 dp of padding. Callers fill it through the three setters and pass
 * the texts already formatted.
 */
package com.torvabex.slot.lobby.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fimacomarketing.ngmcasino.R;

/**
 * Store carousel page: the coin pack picture with its coin count on top and its price below.
 */
public class StoreItemView extends FrameLayout {

    private TextView mCount;
    private TextView mPrice;

    public StoreItemView(Context context) {
        super(context);
        // Rounded to whole pixels: at density 2.0 this gives 24 px on each side.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        mCount = new TextView(context);
        mCount.setTextColor(getResources().getColor(R.color.views_text));
        mCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        mCount.setTypeface(Typeface.DEFAULT_BOLD);
        addView(mCount, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        mPrice = new TextView(context);
        mPrice.setTextColor(getResources().getColor(R.color.views_text));
        mPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        addView(mPrice, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setPrice(String price) {
        mPrice.setText(price);
    }

    public void setCount(String count) {
        mCount.setText(count);
    }

    /**
     * Overloads View.setBackground(Drawable) rather than overriding it, and takes a drawable
     * resource id.
     */
    public void setBackground(int drawableId) {
        setBackgroundResource(drawableId);
    }
}
