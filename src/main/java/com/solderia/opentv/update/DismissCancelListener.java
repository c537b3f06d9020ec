package com.solderia.opentv.update;

import android.content.DialogInterface;

// Cancels the task when the progress dialog is dismissed.
class DismissCancelListener implements DialogInterface.OnDismissListener {
    final MediaDownloadTask task;

    DismissCancelListener(MediaDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal. Cancelling a task that has already finished has no effect.
        task.cancel(true);
    }
}
