/*
 * Retry button of the retry dialog: dismisses the dialog, then requests cancellation of the
 * download task with interruption allowed.
 */
package com.solderia.opentv.update;

import android.content.DialogInterface;

// Dismisses the dialog and cancels the task.
class DismissCancelTaskListener implements DialogInterface.OnClickListener {

	final MediaDownloadTask task;

	DismissCancelTaskListener(MediaDownloadTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		task.cancel(true);
	}
}
