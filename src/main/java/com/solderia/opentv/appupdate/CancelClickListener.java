/*
 * Dismisses the error alert and cancels the update task, interrupting its worker thread if it is
 * still running.
 */
package com.solderia.opentv.appupdate;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final UpdateTask task;

    CancelClickListener(UpdateTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        task.cancel(true);
    }
}
