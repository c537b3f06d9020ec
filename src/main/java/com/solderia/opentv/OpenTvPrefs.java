/*
 * Preference screen that shows the SettingsHelper fragment and, on Back, applies preferences and
 * opens either MainAct or ListGenerator. The PREF_FROM_MAIN extra, set by MainAct.openPrefs,
 * selects MainAct; without it the channel list opens.
 */
package com.solderia.opentv;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.solderia.opentv.expendableList.ListGenerator;

/**
 * Activity para las preferencias
 */
public class OpenTvPrefs extends PreferenceActivity {

    /**
     * finish ensures that leaving this screen ends it instead of stacking it under the next one.
     */
    private void openChannelList(){
            startActivity(new Intent(this, ListGenerator.class));
            finish();
    }

    private void openMain(){
            startActivity(new Intent(this, MainAct.class));
            finish();
    }

    /* (non-Javadoc)
     * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display the fragment as the main content.
        getFragmentManager().beginTransaction()
            .replace(android.R.id.content, new SettingsHelper())
            .commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
            if (keyCode == KeyEvent.KEYCODE_BACK){
                    // Applied before leaving so the next activity starts with the new values.
                    SettingsHelper.applyPreferences(this);
                    if (this.getIntent().getBooleanExtra(MainAct.PREF_FROM_MAIN, false)) {
                            this.openMain();
                    }
                    else {
                            this.openChannelList();
                    }
            }
            // Returns true for every key, so the Activity's default key handling never runs here.
            return true; //Stops the system from receiving this event
    }
}
