/*
 * Settings screen built from the userpreferences XML resource.
 */
package com.beltetec.record.fragment;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.beltetec.record.R;

public class SettingFragment extends PreferenceFragmentCompat {
    /**
     * Public key strings for the audio format, call recording and audio source preferences,
     * available to code that reads these settings.
     */
    public static final String PREF_AUDIO_FORMAT = "PREF_AUDIO_FORMAT";
    public static final String PREF_RECORD_CALLS = "PREF_RECORD_CALLS";
    public static final String PREF_AUDIO_SOURCE = "PREF_AUDIO_SOURCE";
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.userpreferences);
    }
}
