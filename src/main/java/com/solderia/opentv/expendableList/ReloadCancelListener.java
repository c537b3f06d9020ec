package com.solderia.opentv.expendableList;

import android.content.DialogInterface;

/**
 * Closes the exit dialog; the channel list stays open.
 */
class ReloadCancelListener implements DialogInterface.OnClickListener {
    final ListGenerator generator;

    ReloadCancelListener(ListGenerator generator) {
        this.generator = generator;
    }

	@Override
	public void onClick(DialogInterface dialog, int i) 
	{
		dialog.cancel();
	}

	

}
