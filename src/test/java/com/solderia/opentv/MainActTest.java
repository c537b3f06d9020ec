/*
 * Tests the start screen beyond login: the EULA and help dialogs, Back's exit prompt, D-pad focus,
 * the channel-list menu item and relaunches after a stored login. The helpers send key presses as
 * a down and up pair, click a dialog button and then idle the main looper, and read a dialog's
 * message. The relaunch tests swap Robolectric's AsyncTask executor for a paused queue. This lets
 * the update check's result be handled before the playlist download runs, as on a device.
 * deviceTasks keeps that queue so a test can later run tasks queued by a retry.
 */
package com.solderia.opentv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solderia.opentv.database.model.Channel;
import com.solderia.opentv.database.model.ChannelDao;
import com.solderia.opentv.expendableList.ListGenerator;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

/** Jobs 4 to 7: dialogs, keys, menu and relaunch of the start screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActTest {

    /**
     * Sends a complete key press, down then up, as a device delivers it.
     */
    static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the click posted, such as a dismissal or a finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        // android.R.id.message is the platform AlertDialog's message TextView.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Set by each relaunch; a test that retries later runs the newly queued tasks through this
     * same queue.
     */
    private PausedExecutorService deviceTasks;

    /**
     * Relaunches MainAct with its tasks run as on a device, where the update check's result is
     * handled on the main thread before the playlist download has done its network work.
     */
    private MainAct relaunch() {
        // Each call pops one recorded intent, so looping until null empties the record;
        // startedClass then sees only what this relaunch starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Drops what earlier steps started.
        }
        deviceTasks = TestSupport.pauseTasks();
        MainAct activity = Robolectric.buildActivity(MainAct.class).setup().get();
        // This alternates main-looper idling with one task at a time until the queue is empty.
        TestSupport.runTasks(deviceTasks);
        return activity;
    }

    @Test
    public void eulaAcceptIsStoredAndCancelCloses() throws Exception {
        MainAct activity = TestSupport.launch(null);
        activity.findViewById(R.id.link_eula).performClick();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        // The title pairs the app name with "v1.0"; the message puts the updates text above the
        // EULA, separated by a blank line.
        assertEquals(activity.getString(R.string.app_name) + " v1.0", shadowOf(eula).getTitle().toString());
        assertEquals(activity.getString(R.string.updates) + "\n\n" + activity.getString(R.string.eula), message(eula));
        click(eula, AlertDialog.BUTTON_POSITIVE);
        // Accepting stores eula_1 as true and keeps the activity open; cancelling when the dialog
        // is opened again finishes it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("eula_1", false));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.link_eula).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpLinkAndHelpMenuShowAbout() throws Exception {
        MainAct activity = TestSupport.launch(null);
        activity.findViewById(R.id.link_to_help).performClick();
        assertEquals(activity.getString(R.string.about_msg), message(ShadowAlertDialog.getLatestAlertDialog()));
        // Resetting clears the recorded dialogs, so the next lookup can only find the one opened
        // from the menu.
        ShadowAlertDialog.reset();
        shadowOf(activity).clickMenuItem(R.id.item_help);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.about), shadowOf(about).getTitle().toString());
        assertEquals(activity.getString(R.string.about_msg), message(about));
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        MainAct activity = TestSupport.launch(null);
        press(activity, KeyEvent.KEYCODE_BACK);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit_msg), message(exit));
        // Positive keeps the activity; negative finishes it.
        click(exit, AlertDialog.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        press(activity, KeyEvent.KEYCODE_BACK);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dpadMovesFocusOnTheLoginForm() throws Exception {
        // Touch mode is switched off before launch, as on a D-pad device, so focus can move by
        // keys.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        MainAct activity = TestSupport.launch(null);
        EditText user = activity.findViewById(R.id.reg_user);
        EditText password = activity.findViewById(R.id.reg_passwd);
        user.requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(password.isFocused());
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down from the password wraps to the user field because Start is still disabled and
        // cannot take focus.
        assertTrue("Start is off, so skipped", user.isFocused());
        user.setText("demo");
        // Once a user name enables Start, Up from the user field reaches Start and a second Up
        // reaches the password, so the order wraps both ways.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(activity.findViewById(R.id.button_start).isFocused());
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(password.isFocused());

        password.setText("");
        // With the password empty, Left moves to the EULA link and shows the toast asking the user
        // to read the user agreement.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(activity.findViewById(R.id.link_eula).isFocused());
        assertEquals(activity.getString(R.string.toast_read_eula) + " " + activity.getString(R.string.user_agreement),
                ShadowToast.getTextOfLatestToast());
        // A false result means the activity did not consume the volume key.
        assertFalse("volume is left to the system",
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void channelListMenuNeedsStoredChannels() throws Exception {
        MainAct empty = TestSupport.launch(null);
        Menu menu = new RoboMenu(empty);
        empty.onCreateOptionsMenu(menu);
        // Item 0 is the channel list; with no stored channels it is disabled.
        assertFalse(menu.getItem(0).isEnabled());

        TestSupport.login();
        Intent form = new Intent().putExtra(ListGenerator.IMPORT_NEW_FILE_KEY, true);
        // After login has stored channels, a new MainAct built with IMPORT_NEW_FILE_KEY set to
        // true enables item 0, and clicking it starts ListGenerator.
        MainAct stored = Robolectric.buildActivity(MainAct.class, form).setup().get();
        menu = new RoboMenu(stored);
        stored.onCreateOptionsMenu(menu);
        assertTrue(menu.getItem(0).isEnabled());
        shadowOf(stored).clickMenuItem(R.id.item_channel_list);
        TestSupport.settle();
        assertEquals(ListGenerator.class.getName(), TestSupport.startedClass(stored));
    }

    @Test
    public void relaunchWithAnUnchangedPlaylistOpensTheListUnparsed() throws Exception {
        MainAct first = TestSupport.login();
        // This adds one channel to the 6 from the playlist; a count of 7 after the relaunch shows
        // the stored list was kept and not parsed again.
        new ChannelDao(first).insert(new Channel(-1, 50, "Kept", "http://tv.example/kept.ts", "", "ch_logo_default", -1, 1));
        MainAct relaunched = relaunch();
        // No reg_user view means the login form was never shown.
        assertNull(relaunched.findViewById(R.id.reg_user));
        assertEquals(ListGenerator.class.getName(), TestSupport.startedClass(relaunched));
        assertEquals(7, new ChannelDao(first).count());
    }

    @Test
    public void relaunchWithAChangedPlaylistReplacesTheChannels() throws Exception {
        MainAct first = TestSupport.login();
        Path changed = Files.createTempFile("channels", ".txt");
        // A two-line file in name|group form; swapping StubServers.channelFile makes the provider
        // serve it, and the finally block puts the original back.
        Files.writeString(changed, "Only One|Films\nOnly Two|Films\n");
        Path channels = StubServers.channelFile;
        StubServers.channelFile = changed;
        try {
            MainAct relaunched = relaunch();
            assertEquals(ListGenerator.class.getName(), TestSupport.startedClass(relaunched));
            // The relaunch drops the old channels and stores these 2 in file order.
            assertEquals(2, new ChannelDao(first).count());
            assertEquals("Only One", ((Channel) new ChannelDao(first).getAll().get(0)).getName());
        } finally {
            StubServers.channelFile = channels;
        }
    }

    @Test
    public void relaunchWithTheProviderDownOffersTheStoredListOrRetry() throws Exception {
        TestSupport.login();
        // With the stubs stopped after login, the relaunch's requests find no server.
        StubServers.stop();
        try {
            MainAct relaunched = relaunch();
            AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(offline.isShowing());
            assertEquals(relaunched.getString(R.string.no_internet_msg), message(offline));
            assertEquals(relaunched.getString(R.string.retry), offline.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            // Positive opens the stored list without a new download.
            click(offline, AlertDialog.BUTTON_POSITIVE);
            assertEquals(ListGenerator.class.getName(), TestSupport.startedClass(relaunched));

            MainAct again = relaunch();
            // The servers come back before Retry is pressed; runTasks then drives the retried work
            // through the queue this relaunch installed, and that work opens the list.
            StubServers.start();
            click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
            TestSupport.runTasks(deviceTasks);
            assertEquals(ListGenerator.class.getName(), TestSupport.startedClass(again));
        } finally {
            // This runs even when an assertion fails, so later tests find the servers up.
            StubServers.start();
        }
    }
}
