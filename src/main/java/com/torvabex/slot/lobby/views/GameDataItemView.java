/*
 * Builds in code one row of the installed game data list: a 64dp icon, a name and size column
 * taking the remaining width, and a delete button that starts hidden. The list owner fills the
 * row, decides when to call showButton or hideButton and receives presses through
 * OnDeleteListener. The callback carries no row or module, so the owner has to track which row is
 * selected.
 */
package com.torvabex.slot.lobby.views;

import android.content.Context;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fimacomarketing.ngmcasino.R;

/**
 * Row of the downloaded data list: game icon, name, size on disk and a delete button shown for the
 * selected row. The button takes no focus, so the list still gets the row clicks.
 */
public class GameDataItemView extends LinearLayout {

    public interface OnDeleteListener {
        void onDeleteClick();
    }

    private ImageView mIcon;
    private TextView mName;
    private TextView mSize;
    private Button mDeleteButton;
    private OnDeleteListener mListener;

    public GameDataItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);

        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(dp(64), dp(64)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(dp(12), 0, dp(12), 0);
        mName = new TextView(context);
        mName.setTextColor(getResources().getColor(R.color.views_text));
        mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        texts.addView(mName);
        mSize = new TextView(context);
        mSize.setTextColor(getResources().getColor(R.color.views_header_text));
        mSize.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        texts.addView(mSize);
        // Width 0 with weight 1 makes the text column fill the space between the icon and the
        // button, which pushes the button to the right edge.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mDeleteButton = new Button(context);
        mDeleteButton.setText(R.string.game_data_item_delete);
        mDeleteButton.setFocusable(false);
        mDeleteButton.setFocusableInTouchMode(false);
        // GONE rather than INVISIBLE, so the hidden button takes no width and the texts can use
        // it.
        mDeleteButton.setVisibility(GONE);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press before any listener has been set does nothing.
                if (mListener != null) {
                    mListener.onDeleteClick();
                }
            }
        });
        addView(mDeleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setName(String name) {
        mName.setText(name);
    }

    /**
     * size in bytes, shown human-readable (e.g. "1.23 MB").
     */
    public void setSize(long size) {
        // formatFileSize picks the unit from the byte count and formats the number for the
        // context's locale.
        mSize.setText(Formatter.formatFileSize(getContext(), size));
    }

    public void showButton() {
        mDeleteButton.setVisibility(VISIBLE);
    }

    public void hideButton() {
        mDeleteButton.setVisibility(GONE);
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        mListener = listener;
    }

    /**
     * Rounds dp to whole pixels, for example dp(64) is 128px at density 2.0.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
