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
 * Non-cancelable notice that the terminal has no connection to the game server, with its serial.
 * The activity dismisses it when the connection is back.
 */
public class NoConnectionDialogFragment extends DialogFragment {
    public static final String TAG = NoConnectionDialogFragment.class.getName();

    /**
     * Call before show(); the serial is kept in the arguments.
     */
    public void setSerial(long serial) {
        Bundle args = new Bundle();
        args.putLong("key_serial", serial);
        setArguments(args);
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
        View view = inflater.inflate(R.layout.dialog_no_connection, null);
        long serial = getArguments() == null ? 0 : getArguments().getLong("key_serial", 0);
        TextView serialView = (TextView) view.findViewById(R.id.no_connection_dialog_serial);
        serialView.setText(getString(R.string.no_connection_dialog_serial, serial));
        return view;
    }
}
