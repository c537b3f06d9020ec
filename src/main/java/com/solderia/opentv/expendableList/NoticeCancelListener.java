/*
 * Dialog button handler whose only action is to cancel the dialog it is attached to.
 */
package com.solderia.opentv.expendableList;

import android.content.DialogInterface;

/**
 * Closes the reset dialog without erasing anything.
 */
class NoticeCancelListener implements DialogInterface.OnClickListener {
    final ListGenerator generator;

    NoticeCancelListener(ListGenerator generator) {
        this.generator = generator;
    }

	@Override
	public void onClick(DialogInterface dialog, int i) 
	{
		dialog.cancel();
	}

}
