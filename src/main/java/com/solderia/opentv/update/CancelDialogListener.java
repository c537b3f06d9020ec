/*
 * Button handler for the parser's error dialog that only cancels the dialog.
 */
package com.solderia.opentv.update;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final PlaylistParser parser;

    CancelDialogListener(PlaylistParser parser) {
        this.parser = parser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
