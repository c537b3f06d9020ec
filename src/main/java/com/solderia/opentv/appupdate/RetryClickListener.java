/*
 * Retries the update by dismissing the alert, cancelling the current task and starting a new
 * UpdateTask for the same activity, since an AsyncTask instance runs only once.
 */
package com.solderia.opentv.appupdate;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final UpdateTask task;

    RetryClickListener(UpdateTask task) {
        this.task = task;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        task.cancel(true); //Close this.
        //Start a new run of updating.
        UpdateTask another = new UpdateTask(task.activity);
        another.start();

    }
}
