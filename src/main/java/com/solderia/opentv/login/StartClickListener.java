/*
 * On start, stores the URL built from the typed credentials and passes that same URL to the
 * activity's update step.
 */
package com.solderia.opentv.login;

import android.view.View;

class StartClickListener implements View.OnClickListener {
    final LoginForm form;

    StartClickListener(LoginForm form) {
        this.form = form;
    }

    @Override
    public void onClick(final View view) {
        String url = form.buildUrl();
        form.registerUrl();
        form.activity.startUpdate(url);
    }
}
