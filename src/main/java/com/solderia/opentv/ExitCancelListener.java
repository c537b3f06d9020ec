/*
 * Click handler for the exit prompt's Cancel button: it cancels the dialog and leaves the activity
 * running.
 */
package com.solderia.opentv;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener {

    final MainAct activity;

    ExitCancelListener(MainAct a){
            activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
            }
}
