/*
 * Shows the EULA, preceded by the update notes, in an alert titled with the app name and installed
 * versionName. Accept records consent in the default preferences under a key tied to the installed
 * versionCode, and cancel finishes the activity.
 */
package com.solderia.opentv.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.solderia.opentv.R;

public class EulaDialog {
    Activity activity;
    /**
     * Because the key carries versionCode, for example eula_42 for version code 42, each new
     * version gets its own acceptance flag.
     */
    private String eulaPrefix = "eula_";

    public EulaDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns null if the app's own package cannot be found.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return pi;
    }

    public void showEula() {

        PackageInfo versionInfo = getPackageInfo();

        final String eulaKey = eulaPrefix + versionInfo.versionCode;
        final SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(activity);

        // Show the Eula
        String title = activity.getString(R.string.app_name) + " v" + versionInfo.versionName;

        // Includes the updates as well.
        String message = activity.getString(R.string.updates) + "\n\n" + activity.getString(R.string.eula);

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.accept, new EulaAcceptListener(this,prefs,eulaKey))
                .setNegativeButton(android.R.string.cancel, new EulaRejectListener(this))
                .create().show();
    }


}
