/*
 * Checks the start-up app-update check against the stub update server. An up-to-date app shows no
 * dialog and keeps the login form visible. A package served under version "2" is downloaded intact
 * but refused, with an error dialog offering Cancel and Retry, and Retry repeats the check with a
 * new dialog. A stopped server brings up the same error. assertErrorDialog keeps the expected
 * message and buttons in one place.
 */
package com.solderia.opentv.appupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.solderia.opentv.MainAct;
import com.solderia.opentv.R;
import com.solderia.opentv.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServers;

/** Job 8: the app-update check at start, against the stub update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTaskTest {

    private static void assertErrorDialog(MainAct activity, AlertDialog dialog) {
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_update_app),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // In this dialog the positive button is Cancel and the negative one is Retry.
        assertEquals(activity.getString(R.string.cancel), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.retry), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void upToDateAppShowsNothing() throws Exception {
        MainAct activity = TestSupport.launch(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.reg_user).isShown());
    }

    @Test
    public void newerUnsignedPackageIsRefused() throws Exception {
        Path folder = Files.createTempDirectory("update");
        // The stub serves this folder; version.v reads 2, which makes the app fetch the package.
        Files.writeString(folder.resolve("version.v"), "2\n");
        // The package is plain text, so it carries no signature.
        byte[] notAPackage = "not a signed package".getBytes("UTF-8");
        Files.write(folder.resolve("opentv.apk"), notAPackage);
        Path served = StubServers.updateDir;
        StubServers.updateDir = folder;
        try {
            MainAct activity = TestSupport.launch(null);
            // The bytes are stored unchanged as OpenTV_update.apk in downloadDir, showing the
            // download finished before the refusal.
            assertArrayEquals(notAPackage, Files.readAllBytes(new File(UpdateTask.downloadDir, "OpenTV_update.apk").toPath()));
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertErrorDialog(activity, error);
            assertFalse(activity.isFinishing());

            // Retry runs the check again; the new dialog must be a different instance with the
            // same content.
            error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            TestSupport.settle();
            AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(error, again);
            assertErrorDialog(activity, again);
            // Cancel closes the dialog; the idle runs the posted dismissal.
            again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(again.isShowing());
        } finally {
            // Restoring updateDir in finally keeps the default folder for the other tests.
            StubServers.updateDir = served;
        }
    }

    @Test
    public void serverDownShowsTheError() throws Exception {
        TestSupport.startStubs();
        // The server is stopped before the activity exists, and the activity is built directly
        // because launch would start the stubs again.
        StubServers.stop();
        try {
            MainAct activity = Robolectric.buildActivity(MainAct.class).setup().get();
            TestSupport.settle();
            assertErrorDialog(activity, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // The stubs are restarted for the tests that follow.
            StubServers.start();
        }
    }
}
