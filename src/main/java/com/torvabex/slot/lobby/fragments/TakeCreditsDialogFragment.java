/*
 * Non-cancelable dialog showing one message whose text may arrive before or after the view exists:
 * setMessage stores it and also writes it to the view when there is one, onCreateView applies the
 * stored text, and onDestroyView drops the view reference. Only the OK button closes it.
 */
package com.torvabex.slot.lobby.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fimacomarketing.ngmcasino.R;

import ru.ksi.android.common.util.LogUtil;

/**
 * Shows the outcome of taking credits: the voucher code or an error. The message may be set after
 * show(), before the view exists.
 */
public class TakeCreditsDialogFragment extends DialogFragment {
    public static final String TAG = TakeCreditsDialogFragment.class.getName();

    private String mMessage;
    private TextView mMessageView;

    public void setMessage(String message) {
        mMessage = message;
        // Before onCreateView or after onDestroyView the view is null, so only the field changes
        // and onCreateView shows the text later.
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.dialog_take_credits, null);
        mMessageView = (TextView) view.findViewById(R.id.take_credits_dialog_message);
        mMessageView.setText(mMessage);
        view.findViewById(R.id.take_credits_dialog_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that setMessage never writes to a view from a layout that has been torn down.
        mMessageView = null;
    }
}
