/*
 * Shows a title-less dialog with a custom title, a message and a single OK button that dismisses
 * it. Both strings travel in the arguments bundle from newInstance, so they survive recreation,
 * and onCreateView reads them back each time the view is built.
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

public class RegistrationResultDialog extends DialogFragment {

    public static final String TAG = RegistrationResultDialog.class.getName();


    /**
     * The parameters come message first, then title; swapping them at a call site would show the
     * message as the title.
     */
    public static RegistrationResultDialog newInstance(String message, String title) {
        RegistrationResultDialog f = new RegistrationResultDialog();
        Bundle args = new Bundle();
        args.putString("key_title", title);
        args.putString("key_message", message);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the platform title because the layout has its own title view, which onCreateView
        // fills.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.dialog_registration_result, null);
        View positiveButton = view.findViewById(R.id.registration_result_dialog_ok_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegistrationResultDialog.this.dismiss();
            }
        });
        // Requires creation through newInstance, because a fragment built without arguments gets a
        // null bundle here.
        Bundle args = getArguments();

        String title = args.getString("key_title");
        TextView titleView = (TextView) view.findViewById(R.id.registration_result_dialog_title);
        titleView.setText(title);

        String message = args.getString("key_message");
        TextView messageView = (TextView) view.findViewById(R.id.registration_result_dialog_message);
        messageView.setText(message);
        return view;
    }

}
