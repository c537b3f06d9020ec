package com.solderia.opentv.login;

import android.content.DialogInterface;

class EulaRejectListener implements DialogInterface.OnClickListener {
    final EulaDialog eulaDialog;

    EulaRejectListener(EulaDialog eulaDialog) {
        this.eulaDialog = eulaDialog;
    }

    //Close the activity as they have declined the EULA
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        eulaDialog.activity.finish();
    }
}
