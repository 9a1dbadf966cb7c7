/*
 * Asks for a login in a no-title dialog and hands either the typed text or a cancel to the host
 * activity through RegistrationDialogListener. onAttach binds the listener, so the dialog works
 * only when the activity that shows it implements the interface. Both buttons dismiss the dialog
 * first and then call back.
 */
package com.torvabex.slot.lobby.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.fimacomarketing.ngmcasino.R;

import ru.ksi.android.common.util.LogUtil;

/**
 * Asks for the operator login to register the terminal with. The host activity must implement
 * RegistrationDialogListener.
 */
public class RegistrationLoginDialog extends DialogFragment {
    public static final String TAG = RegistrationLoginDialog.class.getName();

    public interface RegistrationDialogListener {
        void onRegistrationDialogOkClick(String login);
        void onRegistrationDialogCancelClick();
    }

    /**
     * Set in onAttach and never cleared, so it refers to the activity the fragment was last
     * attached to.
     */
    private RegistrationDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails at attach time, not at the first click, and the rethrown exception names
        // the activity and the interface it lacks.
        try {
            mListener = (RegistrationDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + RegistrationDialogListener.class.getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.dialog_registration_login, null);
        final EditText loginText = (EditText) view.findViewById(R.id.registration_login_dialog_login);

        view.findViewById(R.id.registration_login_dialog_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login is passed on exactly as typed, with no trimming or empty check, so an
                // empty field gives "".
                String login = loginText.getText().toString();
                dismiss();
                mListener.onRegistrationDialogOkClick(login);
            }
        });

        view.findViewById(R.id.registration_login_dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onRegistrationDialogCancelClick();
            }
        });
        return view;
    }
}
