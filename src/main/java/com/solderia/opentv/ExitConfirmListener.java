/*
 * Click handler for the exit prompt's Exit button: it finishes the MainAct it was built with,
 * closing that screen.
 */
package com.solderia.opentv;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {

    final MainAct activity;

    ExitConfirmListener(MainAct a){
            activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
                    activity.finish();
            }
}
