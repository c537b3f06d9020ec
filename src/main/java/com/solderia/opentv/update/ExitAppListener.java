/*
 * Exit button of the retry dialog: finishes the MainAct activity from which the download task
 * started.
 */
package com.solderia.opentv.update;

import android.content.DialogInterface;

class ExitAppListener implements DialogInterface.OnClickListener {

	final MediaDownloadTask task;

	ExitAppListener(MediaDownloadTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.activity.finish();
	}
}
