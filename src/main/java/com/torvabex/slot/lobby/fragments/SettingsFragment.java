/*
 * Settings screen built from an XML preferences resource, with a Wi-Fi-only switch whose stored
 * value SelectorFragment consults before downloading. It sets the settings title on resume when
 * visible and whenever it is shown again. When recreated from saved state it hides its own
 * restored instance through the FragmentManager, found by TAG.
 */
package com.torvabex.slot.lobby.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.lobby.activities.LobbyActivity;

import ru.ksi.android.common.util.LogUtil;

public class SettingsFragment extends PreferenceFragment {
    public static final String TAG = SettingsFragment.class.getName();
    private LobbyActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (LobbyActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // The cast requires the XML to declare this key as a SwitchPreference; a missing key
        // returns null and fails on the next line.
        SwitchPreference pref = (SwitchPreference) findPreference("pref_wifi_only");
        pref.setWidgetLayoutResource(R.layout.preference_switch);
        pref.setChecked(pref.isChecked());
        // Returning true marks the click as handled.
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        // Returning true accepts every new value, so the switch change is stored.
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        if (isVisible()) {
            mActivity.setTitle(R.string.title_settings);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // The restored instance is found by TAG and hidden; onHiddenChanged sets the title
            // once it is shown again.
            Fragment f = getFragmentManager().findFragmentByTag(SettingsFragment.TAG);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (f != null) {
                ft.hide(f);
                ft.commit();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            mActivity.setTitle(R.string.title_settings);
        }
    }

}
