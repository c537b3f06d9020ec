/*
 * Downloads the playlist into the cache directory as media.m on an AsyncTask. When the file
 * changed, it saves config items and parses the file through PlaylistParser before opening the
 * ListGenerator channel list. startUpdate sets the URL and executes; onPreExecute shows the
 * progress dialog, doInBackground runs runUpdate, onProgressUpdate turns stage codes from -1 to
 * 400 into messages, and onPostExecute hands the status string to handleResult. On failure, a
 * retry-or-exit dialog appears when the database is empty; otherwise a dialog can still open the
 * stored list.
 */
package com.solderia.opentv.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.solderia.opentv.MainAct;
import com.solderia.opentv.R;
import com.solderia.opentv.expendableList.ListGenerator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 
 * The heavy-weight I/O operations are done inside the background task. The UI
 * is updated accordingly.
 */
public class MediaDownloadTask extends AsyncTask {

	private static final String STATUS_OK = "OK";
	private static final String STATUS_UPDATED = "file_is_updated";

	private static final String STATUS_ERROR_IO = "D_E_IO";
	private static final String STATUS_ERROR = "D_E";

	private ProgressDialog progressDialog;

	/**
	 * Set to false by onCancelled; runUpdate reads it only once, before the download begins.
	 */
	private volatile boolean active = true;

	private PlaylistParser parser;

	private String cacheDir;
	private String url;

	MainAct activity;

	public MediaDownloadTask(MainAct activity) {
		this.activity = activity;
		initialize();
	}

	private void initialize() {
		cacheDir = activity.getCacheDir().getAbsolutePath();
		parser = new PlaylistParser(activity);
	}

	private void setupProgressDialog() {
		// The dialog is shared with MainAct: the activity's existing dialog is reused, otherwise a
		// new one is created and handed to the activity.
		progressDialog = activity.getProgressDialog();
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			activity.setProgressDialog(progressDialog);
		}
		progressDialog.setIndeterminate(false);
		// 400 matches the last stage code that runUpdate publishes.
		progressDialog.setMax(400);
		progressDialog.setCancelable(false);

		// Any dismissal of the dialog requests cancellation of this task.
		progressDialog.setOnDismissListener(new DismissCancelListener(this));

		// Also cancel the task when the dialog is cancelled.
		progressDialog.setOnCancelListener(new CancelTaskListener(this));

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

	}

	private String downloadFile() {

		String result = STATUS_ERROR_IO;

		try {
			publishProgress(new Integer[] { 0 });

			URL remote = new URL(getUrl());

			URLConnection conn = remote.openConnection();
			// 18-second connect and read timeouts; a timeout is an IOException and yields
			// STATUS_ERROR_IO.
			conn.setConnectTimeout(18000);
			conn.setReadTimeout(18000);

			conn.connect();

			// The length is -1 when the server sends none; zero or unknown length counts as an I/O
			// error and leaves the cached file untouched.
			int mLength = conn.getContentLength();

			if (mLength <= 0) {
				// Error!
				publishProgress(new Integer[] { -1 });
				return STATUS_ERROR_IO;
			}

			File mediaFile = new File(cacheDir, "media.m");

			// Change is detected by size alone: if the cache and the server both report, say,
			// 52340 bytes, the file counts as current and download and parsing are skipped.
			if (mediaFile.length() == mLength) {
				publishProgress(new Integer[] { 100 });
				return STATUS_UPDATED;
			}
			publishProgress(new Integer[] { 101 });

			// The body is read from the same connection, with its timeouts. Both streams are
			// closed however the copy ends.
			try (InputStream input = new BufferedInputStream(conn.getInputStream());
					OutputStream output = new FileOutputStream(mediaFile)) {

				byte data[] = new byte[1024];
				int count;

				// Copies in 1 KB chunks until read returns -1; FileOutputStream overwrote the old
				// file when it was opened.
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				publishProgress(new Integer[] { 200 });

				output.flush();
			}

			result = STATUS_OK;
		} catch (IOException e) {
			result = STATUS_ERROR_IO;
		} catch (Exception e) {
			// Non-I/O failures give STATUS_ERROR, which handleResult treats the same way as an I/O
			// error.
			result = STATUS_ERROR;
		}

		return result;
	}

	private void parsePlaylist() {
		parser.loadPlaylist();
	}

	/**
	 * Starts ListGenerator and finishes MainAct; OpenMainListener also calls this to show the
	 * stored list after a failure.
	 */
	final void openChannelList() {
		Intent intent = new Intent(activity, ListGenerator.class);
		activity.startActivity(intent);
		activity.finish();
	}

	private void showNoInternetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setMessage(R.string.no_internet_msg)
				.setCancelable(true)
				.setPositiveButton(R.string.cancel,
						new OpenMainListener(this))
				.setNegativeButton(R.string.retry,
						new RetryDownloadListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	 * Runs in the background: downloads the playlist and, if it changed,
	 * parses it, publishing the progress on the way.
	 */
	protected String runUpdate(String... urls) {
		String status;
		// The urls argument is not read; the address comes from getUrl, which startUpdate sets
		// beforehand.
		if (active) {
			status = downloadFile();
			if (status.equals(STATUS_OK)) {
				// Runs only when new content was written, before the parse.
				ListGenerator.saveConfigItems();
				publishProgress(new Integer[] { 201 });
				parsePlaylist();
				publishProgress(new Integer[] { 300 });

				publishProgress(new Integer[] { 301 });

				publishProgress(new Integer[] { 400 });
				status = STATUS_OK;
			} else if (status.equals(STATUS_UPDATED)) {
				publishProgress(new Integer[] { 400 });
				status = STATUS_UPDATED;
			} else { // Update error.
				publishProgress(new Integer[] { -1 });
			}
		} else { // The task was cancelled.
			// Reached only when onCancelled ran before the background work began.
			status = STATUS_ERROR;
		}
		return status;
	}

	public void showRetryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The second setCancelable(false) overrides the first, so the dialog closes only through
		// its buttons.
		builder.setCancelable(true)
				.setMessage(R.string.no_internet_msg)
				.setCancelable(false)
				.setPositiveButton(R.string.exit,
						new ExitAppListener(this))
				.setNegativeButton(R.string.retry,
						new DismissCancelTaskListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	 * The UI update is done based on the background result.
	 */
	protected void handleResult(String result) {
		activity.dismissProgress();
		if (result.equals(STATUS_OK) || result.equals(STATUS_UPDATED)) {
			openChannelList();
		} else if (result.equals(STATUS_ERROR_IO)
				|| result.equals(STATUS_ERROR)) {
			// With no stored channels, the failed attempt is counted and the user can only exit or
			// retry; otherwise the no-internet dialog offers to open the existing list.
			if (activity.isDatabaseEmpty()) {
				showRetryDialog();
				activity.getLoginForm().checkLimit(true); /* Empty database: a failed try */
			} else {
				showNoInternetDialog();
			}

		}
	}

	/*
	 * Shows the progress of the background task and a message matching its
	 * stage.
	 */
	protected void updateProgressMessage(Integer... values) {
		super.onProgressUpdate(values);
		progressDialog.setProgress(values[0]);
		String message;

		// Below 0 selects the error message, and 0–100, 101–200, 201–300 and 301–400 select wait
		// messages 1 to 4; for example, the 101 published before the copy shows message 2.
		if (values[0] < 0) {

			message = activity.getResources().getString(R.string.download_error_msg);
			progressDialog.setMessage(message);

		} else if (values[0] <= 100) {
			message = activity.getResources().getString(R.string.download_wait_msg1);
			progressDialog.setMessage(message);
		} else if (values[0] <= 200) {
			message = activity.getResources().getString(R.string.download_wait_msg2);
			progressDialog.setMessage(message);
		} else if (values[0] <= 300) {
			message = activity.getResources().getString(R.string.download_wait_msg3);
			progressDialog.setMessage(message);
		} else if (values[0] <= 400) {
			message = activity.getResources().getString(R.string.download_wait_msg4);
			progressDialog.setMessage(message);
		}
	}

	/*
	 * Getters and setters
	 */
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	public void startUpdate(String url) {
		// A repeat call while the task is running is ignored, but an AsyncTask executes only once,
		// so a finished task still throws here; retries therefore build a new task.
		if (activity.isFinishing()) {
			return;
		}
		if (this.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		setUrl(url);
		execute(new String[] { url });
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.runUpdate((String[]) params);
	}

	@Override
	protected void onCancelled() {
		active = false;
		activity.dismissProgress();
	}

	@Override
	protected void onPostExecute(Object result) {
		this.handleResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.setupProgressDialog();
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		this.updateProgressMessage((Integer[]) values);
	}
}
