/*
 * Shows a non-cancelable, title-less dialog in which the user enters a code through an on-screen
 * KeyboardView, then confirms or cancels. The host activity must implement
 * AddCreditsDialogListener, which onAttach stores. Both buttons and one hardware key dismiss the
 * dialog before calling the listener. setMessage must be called before the view is created,
 * because onCreateView copies mMessage into the message view once. A code is passed on only when
 * it is 3 or 12 characters long; any other length shows a toast and keeps the dialog open.
 */
package com.torvabex.slot.lobby.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.lobby.views.KeyboardView;

import ru.ksi.android.common.util.LogUtil;

public class AddCreditsDialogFragment extends DialogFragment {
    public static final String TAG = AddCreditsDialogFragment.class.getName();

    /**
     * Callbacks the hosting activity must implement; the positive one receives the entered code
     * text unchanged.
     */
    public interface AddCreditsDialogListener {
        void onAddCreditsDialogPositiveClick(String code);
        void onAddCreditsDialogNegativeClick();
    }

    private AddCreditsDialogListener mListener;
    private String mMessage;

    public AddCreditsDialogFragment() {
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * Fails fast with a descriptive ClassCastException when the host does not implement the
     * listener, because the button and key handlers call mListener without a null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the AddCreditsDialogListener so we can send events to the host
            mListener = (AddCreditsDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement " + AddCreditsDialogListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.dialog_add_credits, null);
        TextView messageView = (TextView) view.findViewById(R.id.addCreditsMessage);
        messageView.setText(mMessage);
        final EditText codeText = (EditText) view.findViewById(R.id.addCreditsCode);
        View positiveButton = view.findViewById(R.id.addCreditsOkButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = codeText.getText().toString();
                // Accepts only lengths 3 or 12: for example "123" passes, while "1234" or an empty
                // field shows the toast and leaves the dialog open for correction.
                if (code.length() != 3 && code.length() != 12) {
                    Toast toast = Toast.makeText(getActivity(), R.string.add_credits_dialog_empty_code_message, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    // Dismisses before notifying, so the listener runs with the dialog already
                    // closing.
                    AddCreditsDialogFragment.this.dismiss();
                    mListener.onAddCreditsDialogPositiveClick(code);
                }
            }
        });

        View negativeButton = view.findViewById(R.id.addCreditsCancelButton);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCreditsDialogFragment.this.dismiss();
                mListener.onAddCreditsDialogNegativeClick();
            }
        });
        // The KeyboardView is handed the EditText's own Editable, the same object the OK handler
        // later reads the code from.
        Editable editable = codeText.getText();
        KeyboardView keyboardView = (KeyboardView) view.findViewById(R.id.keyboardView);
        keyboardView.setFocus();
        keyboardView.registerEditable(editable);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Non-cancelable, so back presses and outside touches do not close it; only the two
        // buttons and the key handler below do.
        setCancelable(false);
        // requestFeature has to run before the dialog gets any content, which is why it is here
        // and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                LogUtil.d(TAG, "keycode " + keyCode);
                // Returning false lets BUTTON_2 and the D-pad keys reach normal handling; every
                // other key is consumed by returning true.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BUTTON_2:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        return false;
                    // BUTTON_5 behaves like Cancel, then falls through to default and is consumed
                    // as well.
                    case KeyEvent.KEYCODE_BUTTON_5:
                        AddCreditsDialogFragment.this.dismiss();
                        mListener.onAddCreditsDialogNegativeClick();
                    default:
                        return true;
                }
            }
        });
        return dialog;
    }

}
