package com.solderia.opentv.update;

import android.content.DialogInterface;

// Dialog cancel. Fail-safe to add a OnCancelListener into the dialog
// to handle other Cancel events such as a back button press, etc.
class CancelTaskListener implements DialogInterface.OnCancelListener {
    final MediaDownloadTask task;

    CancelTaskListener(MediaDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Passing true may interrupt the background thread while it downloads.
        task.cancel(true);
    }
}
