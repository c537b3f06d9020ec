/*
 * Cancels the update task, with interruption, when the progress dialog is cancelled, so no work
 * goes on behind it.
 */
package com.solderia.opentv.appupdate;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final UpdateTask task;

    ProgressCancelListener(UpdateTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        task.cancel(true);
    }
}
