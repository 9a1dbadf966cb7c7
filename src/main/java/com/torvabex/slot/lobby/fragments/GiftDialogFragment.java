/*
 * Shows a title-less dialog with a transparent background that announces a credit amount, with the
 * number colored inside the formatted gift message. newInstance puts the amount in the arguments
 * bundle so it survives recreation, onCreate reads it back, and the OK button only dismisses the
 * dialog.
 */
package com.torvabex.slot.lobby.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fimacomarketing.ngmcasino.R;

public class GiftDialogFragment extends DialogFragment {

    public static final String TAG = GiftDialogFragment.class.getName();

    private int mSum;

    public static GiftDialogFragment newInstance(int credits) {
        GiftDialogFragment f = new GiftDialogFragment();
        Bundle args = new Bundle();
        args.putInt("credits", credits);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the argument is missing.
        mSum = getArguments().getInt("credits", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gift, null);
        View okButton = view.findViewById(R.id.gift_dialog_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftDialogFragment.this.dismiss();
            }
        });
        String resString = getString(R.string.gift_message);
        String message = String.format(resString, mSum);
        SpannableString spannable = new SpannableString(message);
        int colorOrange = getResources().getColor(R.color.gift_dialog_yellow_color);
        // The span starts at the first '%' in the unformatted string, so the resource must contain
        // one, and nothing before it may change length when formatted. For example, in "You won %d
        // credits" the value 250 starts at index 8 and has length 3.
        int start = resString.indexOf('%');
        // Counts the characters of the plain decimal form, including a minus sign when the sum is
        // negative.
        int length = Integer.toString(mSum).length();
        spannable.setSpan(new ForegroundColorSpan(colorOrange), start, start + length, 0);
        TextView messageTextView = (TextView) view.findViewById(R.id.gift_dialog_message);
        messageTextView.setText(spannable, TextView.BufferType.SPANNABLE);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

}
