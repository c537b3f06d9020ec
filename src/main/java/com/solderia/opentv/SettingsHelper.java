package com.solderia.opentv;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

/**
 * Shows the preferences (the list theme, key themeType) and stores their defaults.
 */
public class SettingsHelper extends PreferenceFragment {

    /**
     * Stores the default value of each preference that has none yet, so themeType is set before
     * anything reads it.
     */
    public static void applyPreferences(Activity activity) {
        PreferenceManager.setDefaultValues(activity, R.xml.preferences, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
