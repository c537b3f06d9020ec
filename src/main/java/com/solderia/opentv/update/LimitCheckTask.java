package com.solderia.opentv.update;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.EditText;

import com.solderia.opentv.MainAct;
import com.solderia.opentv.R;

/**
 * Locks the start button for the given number of seconds after too many failed tries. The
 * button shows the limit text and the seconds left; LoginForm keeps it off while that text shows.
 */
public class LimitCheckTask extends AsyncTask<Void, Integer, Void> {

	private final int seconds;
	private final MainAct activity;
	private final Button startButton;

	public LimitCheckTask(int seconds, MainAct activity, Button startButton) {
		this.seconds = seconds;
		this.activity = activity;
		this.startButton = startButton;
	}

	private void showSecondsLeft(int left) {
		startButton.setEnabled(false);
		startButton.setText(activity.getResources().getString(R.string.limit_exceed) + " " + left);
	}

	@Override
	protected void onPreExecute() {
		showSecondsLeft(seconds);
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (int left = seconds; left > 0; left--) {
			publishProgress(left);
			SystemClock.sleep(1000);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... left) {
		showSecondsLeft(left[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		startButton.setText(R.string.start_open_tv);
		// Start is usable again only with a user name, as LoginForm.onTextChanged decides.
		EditText usernameField = activity.findViewById(R.id.reg_user);
		startButton.setEnabled(usernameField != null && usernameField.getText().length() > 0);
	}
}
