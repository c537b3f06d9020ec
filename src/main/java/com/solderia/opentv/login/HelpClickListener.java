/*
 * Shows the activity's about dialog when the login form's help link is clicked.
 */
package com.solderia.opentv.login;

import android.view.View;

class HelpClickListener implements View.OnClickListener {
    final LoginForm form;

    HelpClickListener(LoginForm form) {
        this.form = form;
    }

    @Override
    public void onClick(View view) {
        form.activity.buildAboutDialog().show();
    }
}
