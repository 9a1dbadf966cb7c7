package com.torvabex.slot.lobby.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fimacomarketing.ngmcasino.R;

import ru.ksi.android.common.util.LogUtil;

/**
 * Confirmation dialog for taking credits. The host activity gets the result through
 * TakeCreditsConfirmDialogListener.
 */
public class TakeCreditsConfirmDialogFragment extends DialogFragment {
        public static final String TAG = TakeCreditsConfirmDialogFragment.class.getName();

        /* The activity that creates an instance of this dialog fragment must
         * implement this interface in order to receive event callbacks. */
        public interface TakeCreditsConfirmDialogListener {
            public void onTakeCreditsConfirmDialogPositiveClick();
            public void onTakeCreditsConfirmDialogNegativeClick();
        }

        // Use this instance of the interface to deliver action events
        private TakeCreditsConfirmDialogListener mListener;

        // Override the Fragment.onAttach() method to instantiate the TakeCreditsConfirmDialogListener
        @Override
        public void onAttach(Activity activity) {
            // mListener is set here and never cleared, so the click and key handlers assume the
            // fragment has been attached.
            super.onAttach(activity);
            // Verify that the host activity implements the callback interface
            try {
                // Instantiate the TakeCreditsConfirmDialogListener so we can send events to the host
                mListener = (TakeCreditsConfirmDialogListener) activity;
            } catch (ClassCastException e) {
                // The activity doesn't implement the interface, throw exception
                throw new ClassCastException(activity.toString()
                        + " must implement " + TakeCreditsConfirmDialogListener.class.getSimpleName());
            }
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, any layout params on the layout's root element are ignored.
        View layout = inflater.inflate(R.layout.dialog_take_credits_confirm, null);

        TextView message = (TextView)layout.findViewById(R.id.takeCreditsConfirmMessage);
        message.setText(R.string.take_credits_dialog_confirm_message);

        View okButton = layout.findViewById(R.id.takeCreditsConfirmOkButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the host is notified, so the host's callback runs
                // after the dismiss request has been made.
                dismiss();
                mListener.onTakeCreditsConfirmDialogPositiveClick();
            }
        });

        View cancelButton = layout.findViewById(R.id.takeCreditsConfirmCancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mListener.onTakeCreditsConfirmDialogNegativeClick();
            }
        });

        return layout;
    }

    /**
     * Setting cancelable to false blocks back-press and outside-touch cancelling. Leaving is only
     * possible through the buttons or the key handler.
     */
    @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);

            setCancelable(false);
            // requestFeature must run before the window gets content. DialogFragment sets the
            // content view only after this method returns.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    LogUtil.d(TAG, "keycode " + keyCode);
                    // Returning true consumes the key. Only the keys listed below are let through.
                    boolean eventResult = true;

                    // BUTTON_5 behaves like the Cancel button.
                    if(keyCode == KeyEvent.KEYCODE_BUTTON_5) {
                        dismiss();
                        mListener.onTakeCreditsConfirmDialogNegativeClick();
                    } else if  (keyCode == KeyEvent.KEYCODE_BUTTON_2 || keyCode == KeyEvent.KEYCODE_DPAD_UP
                            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                        // The D-pad keys and BUTTON_2 pass through. Returning false lets the dialog
                        // move focus and press buttons with them.
                        eventResult = false;
                    }

                    return eventResult;
                }
            });

            return dialog;
        }
    }
