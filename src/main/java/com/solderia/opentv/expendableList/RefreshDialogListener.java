/*
 * Reset confirmation handler: after cancelling the dialog it reinitialises the config store,
 * erases stored data and restarts ListGenerator, in that order.
 */
package com.solderia.opentv.expendableList;

import android.content.DialogInterface;

class RefreshDialogListener implements DialogInterface.OnClickListener {
    final ListGenerator generator;

    RefreshDialogListener(ListGenerator generator) {
        this.generator = generator;
    }

	@Override
	public void onClick(DialogInterface dialog, int i) 
	{
		dialog.cancel();
        generator.initConfigStore();
        generator.eraseData();
        generator.restartForReset();
	}

}
