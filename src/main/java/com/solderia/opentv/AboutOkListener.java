/*
 * Dialog click handler that cancels the dialog it is attached to; MainAct uses it for the About
 * dialog's button.
 */
package com.solderia.opentv;

import android.content.DialogInterface;

class AboutOkListener implements DialogInterface.OnClickListener {

    final MainAct activity;

    AboutOkListener(MainAct a){
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
            }
}
