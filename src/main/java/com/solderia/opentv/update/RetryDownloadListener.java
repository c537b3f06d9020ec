/*
 * Retry button handler: because an AsyncTask cannot run twice, it cancels the old task and starts
 * a new MediaDownloadTask with the same activity and URL.
 */
package com.solderia.opentv.update;

import android.content.DialogInterface;

class RetryDownloadListener implements DialogInterface.OnClickListener {

	final MediaDownloadTask task;

	RetryDownloadListener(MediaDownloadTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		task.cancel(true);
		new MediaDownloadTask(task.activity).startUpdate(task.getUrl());
	}
}
