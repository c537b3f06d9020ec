/*
 * Cancel button of the no-internet dialog: dismisses it, cancels the task and still opens the
 * stored channel list, finishing MainAct.
 */
package com.solderia.opentv.update;

import android.content.DialogInterface;

class OpenMainListener implements DialogInterface.OnClickListener {

	final MediaDownloadTask task;

	OpenMainListener(MediaDownloadTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		task.cancel(true);
		task.openChannelList();
	}
}
