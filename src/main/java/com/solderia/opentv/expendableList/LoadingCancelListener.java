/*
 * Dialog button handler that only cancels its dialog and leaves the ListGenerator activity as it
 * is.
 */
package com.solderia.opentv.expendableList;

import android.content.DialogInterface;

class LoadingCancelListener implements DialogInterface.OnClickListener {
    final ListGenerator generator;

    LoadingCancelListener(ListGenerator generator) {
        this.generator = generator;
    }

    public void onClick(DialogInterface dialog, int i) {
        dialog.cancel();
    }
}
