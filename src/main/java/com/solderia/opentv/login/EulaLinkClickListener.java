/*
 * Opens the login form's EULA dialog when the EULA link is clicked.
 */
package com.solderia.opentv.login;

import android.view.View;

class EulaLinkClickListener implements View.OnClickListener {
    final LoginForm form;

    EulaLinkClickListener(LoginForm form) {
        this.form = form;
    }

    @Override
    public void onClick(View view) {
        form.eulaDialog.showEula();
    }
}
