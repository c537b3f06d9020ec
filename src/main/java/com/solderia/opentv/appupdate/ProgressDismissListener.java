/*
 * Cancels the update task, with interruption, whenever the progress dialog is dismissed, whatever
 * the cause.
 */
package com.solderia.opentv.appupdate;

import android.content.DialogInterface;

class ProgressDismissListener implements DialogInterface.OnDismissListener {
    final UpdateTask task;

    ProgressDismissListener(UpdateTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        task.cancel(true);
    }
}
