/*
 * Records acceptance of the EULA when the accept button is pressed. The given key is set to true
 * in the shared preferences with commit, which writes synchronously, and then the dialog is
 * dismissed.
 */
package com.solderia.opentv.login;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class EulaAcceptListener implements DialogInterface.OnClickListener {
    final EulaDialog eulaDialog;
    final SharedPreferences preferences;
    final String eulaKey;

    EulaAcceptListener(EulaDialog eulaDialog, SharedPreferences prefs, String eulaKey) {
        this.eulaDialog = eulaDialog;
        preferences = prefs;
        this.eulaKey = eulaKey;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(eulaKey, true);
        editor.commit();
        dialog.dismiss();
    }

}
