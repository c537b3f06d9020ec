/*
 * Dialog button handler that cancels its dialog and then finishes the ListGenerator activity,
 * closing that screen.
 */
package com.solderia.opentv.expendableList;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    final ListGenerator generator;

    FinishDialogListener(ListGenerator generator) {
        this.generator = generator;
    }

	@Override
	public void onClick(DialogInterface dialog, int i) 
	{
		dialog.cancel();
		generator.finish();
	}

}
