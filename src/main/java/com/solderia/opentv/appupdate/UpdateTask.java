/*
 * Checks for and installs a newer build of the app in the background while a horizontal progress
 * dialog shows the state. onPreExecute prepares the dialog. doInBackground downloads a version
 * file and compares its number with the installed versionCode, and only when that number is higher
 * does it download the APK and check that it is signed like the running app. Published progress
 * values also mark the phase: below 0 is an error, 0 to 9 is checking, 10 to 99 is downloading and
 * 100 is done. onPostExecute finishes the activity and opens the installer on success, or offers a
 * retry alert on other failures.
 */
package com.solderia.opentv.appupdate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.solderia.opentv.MainAct;
import com.solderia.opentv.R;
import com.solderia.opentv.database.DatabaseManager;
import com.solderia.opentv.database.model.SettingDao;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class UpdateTask extends AsyncTask<String, Integer, String> {
    /**
     * Shared by download and readLocalFile, so a downloaded file is read back from the same folder
     * on external storage.
     */
    public static final String downloadDir =
            Environment.getExternalStorageDirectory() + "/download/";
    private final String updateUrl = "https://updates.example/APK/opentv.apk";
    private final String updateFileName = "OpenTV_update.apk";
    private final String versionUrl = "https://updates.example/APK/version.v";
    private final String versionFileName = "OpenTv.v";
    /**
     * These status strings pass between the steps and are compared with equals. Only okStatus and
     * upToDateStatus are treated as non-errors by onPostExecute.
     */
    private final String okStatus = "OK";
    private final String upToDateStatus = "app_is_updated";
    private final String ioErrorStatus = "D_E_IO";
    private final String errorStatus = "D_E";
    private final String accessErrorStatus = "access_error";
    private ProgressDialog progressDialog;
    private final String newVersionStatus = "version_OK";
    private final String versionErrorStatus = "version_error";
    /**
     * Package-visible so RetryClickListener can build a new task for the same activity.
     */
    MainAct activity;
    private SettingDao store;

    public UpdateTask(MainAct activity) {
        this.activity = activity;
        store = new SettingDao(activity);
    }

    /**
     * Returns newVersionStatus only when the downloaded number beats the installed versionCode.
     * For example, file 42 against installed 41 gives version_OK, and 41 against 41 gives
     * app_is_updated. A file with no numeric line yields -1 and so reads as up to date. Failed
     * downloads keep the access and IO statuses and turn any other failure into
     * versionErrorStatus.
     */
    private String checkVersion() {
        publishProgress(0);
        String response = download(versionUrl, versionFileName);
        String status;
        if (response.equals(okStatus)) {
            int local = readLocalVersion();
            int version = getAppVersionCode();
            if (local > version) {
                publishProgress(10);
                status = newVersionStatus;
            } else {
                publishProgress(100);
                status = upToDateStatus;
            }

        } else {
            publishProgress(-1);
            if (response.equals(accessErrorStatus)) {
                status = accessErrorStatus;
            } else if (response.equals(ioErrorStatus)) {
                status = ioErrorStatus;
            } else {
                status = versionErrorStatus;
            }
        }
        return status;
    }

    /**
     * Fetches str_url with a Basic Authorization header into downloadDir/filename, replacing any
     * earlier file. It returns okStatus on success and accessErrorStatus when no header could be
     * built. It returns ioErrorStatus for a folder that cannot be made or for any IOException, and
     * errorStatus for any other exception.
     */
    private String download(String str_url, String filename) {
        File destination;
        String status;
        try {
            String hash = getAuthHeader();
            if (hash == null) {
                status = accessErrorStatus;
            } else {

                URL url = new URL(str_url);
                URLConnection connection = url.openConnection();
                connection.setRequestProperty("Authorization", String.format("Basic %s", hash));
                // Add timeout
                int timeout = 18000; //milliseconds
                // The same 18-second limit covers connecting and each wait for data, so a stalled
                // server ends in a timeout IOException and thus ioErrorStatus.
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.connect();
                File folder = new File(downloadDir);

                // An existing folder skips mkdirs; mkdirs also creates missing parent folders.
                boolean success = (folder.exists() || folder.mkdirs());
                if (!success) {
                    status = ioErrorStatus;
                } else {
                    destination = new File(folder, filename);
                    // both streams are closed however the copy ends
                    try (InputStream input = new BufferedInputStream(connection.getInputStream());
                         OutputStream output = new FileOutputStream(destination)) {
                        // This is -1 when the server sends no length, which the fileLength > 0
                        // check below relies on.
                        int fileLength = connection.getContentLength();
                        byte data[] = new byte[1024];
                        long total = 0;
                        int start = 0;
                        int count;
                        // the update download starts its progress at 10
                        if (filename.equals(updateFileName)) {
                            start = 10;
                        }
                        publishProgress(10);
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // with no length sent, the progress stays where it is
                            if (fileLength > 0) {
                                // Maps the bytes read onto start..100, with the product computed
                                // as a long before dividing. For the APK with start 10, 512 of
                                // 1024 bytes gives 10 + 512*90/1024 = 10 + 45 = 55. The integer
                                // division drops any fraction before the double is formed.
                                double progress = start + (total * (100 - start)) / fileLength;
                                publishProgress((int) progress);
                            }
                            output.write(data, 0, count);
                        }
                        output.flush();
                    }
                    status = okStatus;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            status = ioErrorStatus;
        } catch (Exception f) {
            f.printStackTrace();
            status = errorStatus;
        }
        return status;
    }

    /**
     * Opens downloadDir/filename, or logs and returns null when the file cannot be opened. The
     * caller owns the returned reader and must close it.
     */
    public static BufferedReader readLocalFile(String filename) {
        FileReader reader;
        BufferedReader buffer = null;
        Log.i("", "Read " + filename + " File [Start]");
        File local = new File(downloadDir, filename);
        try {
            reader = new FileReader(local.getPath());
        } catch (IOException exception) {
            Log.e("", "Error Reading" +
                    filename + " File [IOException]");
            Log.e("", exception.getMessage());
            return null;
        }
        if (reader != null) {
            buffer = new BufferedReader(reader);
        }
        return buffer;

    }

    /**
     * AsyncTask runs an instance only once, so a retry must create a new UpdateTask rather than
     * call this again.
     */
    final void start() {
        execute();
    }

    /**
     * Downloads the APK and turns an OK result into errorStatus when its signature does not match
     * the installed app, so only a matching package reaches installApk. Publishes 100 on success
     * and -1 otherwise.
     */
    private String downloadUpdate() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        publishProgress(10);
        String status = download(updateUrl, updateFileName);
        if (status.equals(okStatus) && !hasAppSignature(new File(downloadDir, updateFileName))) {
            status = errorStatus;
        }
        if (status.equals(okStatus)) {
            publishProgress(100);
        } else {
            publishProgress(-1);
            if (status.equals(accessErrorStatus)) {
                status = accessErrorStatus;
            } else if (status.equals(ioErrorStatus)) {
                status = ioErrorStatus;
            } else {
                status = errorStatus;
            }
        }
        return status;
    }

    /**
     * True only when the archive declares this app's package name and its signature array equals
     * the installed one element by element, in the same order and count. A missing archive, no
     * signatures or a failed lookup of the installed package all give false.
     */
    private boolean hasAppSignature(File apk) {
        PackageManager pm = activity.getPackageManager();
        String packageName = activity.getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] own = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            return own != null && own.length > 0 && Arrays.equals(own, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Cancel dismisses the alert and cancels this task. Retry does the same and then starts a
     * fresh task.
     */
    private void showError(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

// set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.cancel, new CancelClickListener(this))
                .setNegativeButton(R.string.retry, new RetryClickListener(this));

// create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
// show it
        alertDialog.show();
    }

    /**
     * Prepares the progress dialog of the update.
     */
    private void setupProgressDialog() {
        // Reuses the activity's dialog when one exists; otherwise it creates one and hands it to
        // the activity so both refer to the same dialog.
        progressDialog = activity.getProgressDialog();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            activity.setProgressDialog(progressDialog);
        }

        progressDialog.setIndeterminate(false);
        // A maximum of 100 makes the published values read as percentages.
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        // The back key cannot close it. Any dismiss or cancel triggers the listeners below, which
        // cancel this task.
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(new ProgressDismissListener(this));
        progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        String msg = activity.getResources().getString(R.string.check_wait_msg4);
        progressDialog.setMessage(msg);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    /**
     * Returns the first non-empty line that DatabaseManager.isNumeric accepts, parsed as an int.
     * It returns -1 when the file is missing, holds no such line or fails before one is read. The
     * try-with-resources closes the reader either way.
     */
    private int readLocalVersion() {
        int version = -1;
        BufferedReader top =
                readLocalFile(versionFileName);
        if (top != null) {
            try (BufferedReader reader = top) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.isEmpty() && DatabaseManager.isNumeric(line)) {
                        version = Integer.parseInt(line);
                        break;
                    }
                }

            } catch (IOException io) {
            }

        }
        return version;
    }

    /**
     * Returns the installed versionCode, or -1 if the lookup of this app's own package fails.
     */
    private int getAppVersionCode() {
        try {
            String packageName = activity.getPackageName();
            PackageInfo pInfo = activity.getPackageManager().
                    getPackageInfo(packageName, 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Builds the Basic credential from user and password joined by a colon, UTF-8 encoded and
     * Base64 encoded with NO_WRAP so no line break ends up in the header. It is null only if UTF-8
     * is unsupported.
     */
    private String getAuthHeader() {
        String hash;
        try {
            String password = "PASSWORD_PLACEHOLDER";
            String auth = "USERNAME_PLACEHOLDER:" + password;
            hash = Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            hash = null;
        }
        return hash;
    }

    /**
     * Hands the downloaded APK to the system installer through a file Uri and the APK MIME type.
     * FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String fullUrl = downloadDir + updateFileName;
        intent.setDataAndType(Uri.fromFile(new File(fullUrl)),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void closeActivity() {
        activity.finish();

    }

    @Override
    protected String doInBackground(String... param) {
        String status;
        status = checkVersion();
        if (status.equals(newVersionStatus)) {
            status = downloadUpdate();
        } else {
            publishProgress(-1);
        }
        return status;
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.setProgress(0);
        if (result.equals(okStatus)) {
            closeActivity();
            installApk();
        } else if (!result.equals(upToDateStatus)) {
            String message = activity.getResources().getString(R.string.error_update_app);

            if (!progressDialog.isShowing()) {
                showError(message);
            }

        }
    }

    @Override
    protected void onCancelled() {
        activity.dismissProgress();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        setupProgressDialog();

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        progressDialog.setProgress(progress[0]);
        if (progress[0] < 0) {
            String msg = activity.getResources().getString(R.string.download_error_msg);
            progressDialog.setMessage(msg);
        } else if (progress[0] < 10) {
            String msg = activity.getResources().getString(R.string.check_wait_msg4);
            progressDialog.setMessage(msg);
        } else if (progress[0] < 100) {
            String msg = activity.getResources().getString(R.string.download_wait_msg5);
            progressDialog.setMessage(msg);
        } else if (progress[0] == 100) {
            String msg = activity.getResources().getString(R.string.download_wait_msg6);
            progressDialog.setMessage(msg);
        }
    }
}
