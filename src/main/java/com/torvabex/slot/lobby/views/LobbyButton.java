/*
 * Builds a focusable, clickable frame whose children never take focus, stacking the icon over the
 * padded area, a badge in the top end corner, a 0 to 100 horizontal progress bar centred
 * vertically and a state label at the bottom centre. All children are created once in the
 * constructor, and later calls change only their contents and visibility. Badge, bar and label
 * start gone, so a new button shows only its icon. setState drives the label, while progress is
 * set through its own calls, apart from the state. Children added later draw on top, so the label
 * overlaps the bar and the bar overlaps the icon.
 */
package com.torvabex.slot.lobby.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fimacomarketing.ngmcasino.R;

/**
 * Game button of the selector: the game icon, a label with the data state, an optional badge over
 * the icon and a download progress bar. Focus and clicks belong to the button as a whole.
 */
public class LobbyButton extends FrameLayout {

    /**
     * setState maps each constant to a string and a colour resource, reaching INPROGRESS through
     * its default branch.
     */
    public enum State {
        DOWNLOAD, UPDATE, READY, INPROGRESS
    }

    private ImageView mIcon;
    private ImageView mBadge;
    private TextView mLabel;
    private ProgressBar mProgressBar;
    /**
     * Last value given to setState; null before the first call and after a call with null.
     */
    private State mState;

    public LobbyButton(Context context) {
        super(context);
        setFocusable(true);
        setClickable(true);
        // Keeps focus on the button itself, so key navigation moves from button to button rather
        // than into the icon or label.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        // A StateListDrawable uses the first entry that matches, so a button both focused and
        // pressed shows the focused colour; with no default entry, an idle button shows no
        // background colour.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_focused},
                new ColorDrawable(getResources().getColor(R.color.lobby_button_focused)));
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(getResources().getColor(R.color.lobby_button_pressed)));
        setBackground(background);
        // For example, at density 2.0 this pads each side by 8 px.
        int padding = dp(4);
        setPadding(padding, padding, padding, padding);

        mIcon = new ImageView(context);
        mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mIcon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBadge = new ImageView(context);
        mBadge.setVisibility(GONE);
        addView(mBadge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With a maximum of 100, setProgress takes a percentage: 37 fills 37% of the bar.
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        mLabel = new TextView(context);
        mLabel.setTextColor(getResources().getColor(R.color.views_text));
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mLabel.setPadding(dp(6), dp(2), dp(6), dp(2));
        mLabel.setVisibility(GONE);
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setImageResource(int resId) {
        mIcon.setImageResource(resId);
    }

    public State getState() {
        return mState;
    }

    /**
     * Shows the state's label in the state's colour; no state hides the label.
     */
    public void setState(State state) {
        // Stored before the null check, so getState returns null once the label is hidden.
        mState = state;
        if (state == null) {
            mLabel.setVisibility(GONE);
            return;
        }
        int text;
        int color;
        switch (state) {
            case DOWNLOAD:
                text = R.string.lobby_button_download;
                color = R.color.lobby_button_download;
                break;
            case UPDATE:
                text = R.string.lobby_button_update;
                color = R.color.lobby_button_update;
                break;
            case READY:
                text = R.string.lobby_button_ready;
                color = R.color.lobby_button_ready;
                break;
            // Covers INPROGRESS and any constant added to State later.
            default:
                text = R.string.lobby_button_inprogress;
                color = R.color.lobby_button_inprogress;
                break;
        }
        mLabel.setText(text);
        // The state colour becomes the label's background; the text keeps its views_text colour.
        mLabel.setBackgroundColor(getResources().getColor(color));
        mLabel.setVisibility(VISIBLE);
    }

    /**
     * Nothing in this class sets the badge back to GONE, so once shown it stays for the button's
     * life.
     */
    public void showBadge(int drawableId) {
        mBadge.setImageResource(drawableId);
        mBadge.setVisibility(VISIBLE);
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(GONE);
    }

    /**
     * Visible only while the bar is shown and not indeterminate; ProgressBar clamps values to the
     * range 0 to 100.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void setIndeterminateProgress(boolean indeterminate) {
        mProgressBar.setIndeterminate(indeterminate);
    }

    /**
     * Rounds to the nearest pixel: dp(6) at density 1.5 gives 9.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
