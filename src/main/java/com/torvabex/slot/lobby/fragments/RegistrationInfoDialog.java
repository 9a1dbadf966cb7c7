/*
 * Shows a no-title dialog listing registration profiles: newInstance stores the list in the
 * arguments bundle, and onCreateView adds one styled TextView per profile, filled from that
 * profile's toString, to the layout's profiles container. The OK button only dismisses. Because
 * the list lives in the arguments, the platform can rebuild the dialog with the same profiles
 * after the activity is recreated.
 */
package com.torvabex.slot.lobby.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.lobby.items.RegInfo;

import java.util.ArrayList;

import ru.ksi.android.common.util.LogUtil;

/**
 * Lists the terminal's registration profiles, one line each, kept in the arguments bundle.
 */
public class RegistrationInfoDialog extends DialogFragment {
    public static final String TAG = RegistrationInfoDialog.class.getName();

    /**
     * Create the dialog only through this method: onCreateView reads the list from the arguments
     * without a null check, so a dialog made with the plain constructor fails there. An empty list
     * leaves the profiles area empty.
     */
    public static RegistrationInfoDialog newInstance(ArrayList<RegInfo> profiles) {
        RegistrationInfoDialog f = new RegistrationInfoDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("key_profiles", profiles);
        f.setArguments(args);
        return f;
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
        View view = inflater.inflate(R.layout.dialog_registration_info, null);
        view.findViewById(R.id.registration_info_dialog_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout profilesView = (LinearLayout) view.findViewById(R.id.registration_info_dialog_profiles);
        ArrayList<RegInfo> profiles = getArguments().getParcelableArrayList("key_profiles");
        for (RegInfo profile : profiles) {
            TextView profileView = new TextView(inflater.getContext());
            profileView.setText(profile.toString());
            profileView.setTextColor(getResources().getColor(R.color.views_text));
            // 18sp matches the text size of the drawer menu rows.
            profileView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            profilesView.addView(profileView);
        }
        return view;
    }
}
