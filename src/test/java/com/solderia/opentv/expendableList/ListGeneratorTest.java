/*
 * Tests the ListGenerator activity, opened from the intent MainAct starts after TestSupport.login.
 * The tests cover logo loading and row highlight, D-pad right and left jumps across groups, the
 * back key and its exit dialog, and the import, update and reset menu items. press sends a
 * down-and-up pair through dispatchKeyEvent. after reads the selection back as {group, child}. The
 * tests that swap the static StubServers.channelFile put it back in a finally block, because later
 * tests share it.
 */
package com.solderia.opentv.expendableList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solderia.opentv.MainAct;
import com.solderia.opentv.R;
import com.solderia.opentv.TestSupport;
import com.solderia.opentv.database.model.ChannelDao;
import com.solderia.opentv.database.model.Setting;
import com.solderia.opentv.database.model.SettingDao;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServers;

/** Jobs 10, 12 and 13: the channel list's selection, keys and menu. */
@RunWith(RobolectricTestRunner.class)
public class ListGeneratorTest {

    private static ListGenerator openList(MainAct main) {
        return Robolectric.buildActivity(ListGenerator.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Both the down and the up event are sent, so a handler that acts on either one sees the
     * press.
     */
    private static void press(ListGenerator list, int keyCode) {
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The selected {group, child}, after the given key. */
    private static int[] after(ListGenerator list, int keyCode) {
        press(list, keyCode);
        ExpandableListView view = list.findViewById(R.id.channelList);
        // getSelectedItemPosition is a flat position; getExpandableListPosition packs it, and the
        // two static getters split it into group and child, the child being -1 on a group header.
        long packed = view.getExpandableListPosition(view.getSelectedItemPosition());
        return new int[] {ExpandableListView.getPackedPositionGroup(packed), ExpandableListView.getPackedPositionChild(packed)};
    }

    @Test
    public void rowsShowLogosAndTheClickedChannelIsHighlighted() throws Exception {
        ListGenerator list = openList(TestSupport.login());
        ExpandableListView view = list.findViewById(R.id.channelList);
        view.expandGroup(0);
        ImageView logo = null;
        // Logos load in the background, so the loop advances the main looper 100 ms and sleeps 10
        // ms of real time. It stops once the first child row (view index 1, after the header)
        // shows a BitmapDrawable, or after 100 rounds.
        for (int i = 0; i < 100 && (logo == null || !(logo.getDrawable() instanceof BitmapDrawable)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            logo = view.getChildCount() > 1 ? view.getChildAt(1).findViewById(R.id.channelLogo) : null;
        }
        assertEquals(16, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

        // Flat position 2 is child 1 of group 0; getChildView rebuilds that row to read its
        // colours, while child 0 keeps the plain background.
        view.performItemClick(null, 2, 2);
        View row = list.adapter.getChildView(0, 1, false, null, view);
        assertEquals(list.getChannelSelectedBgColor(), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(list.getChannelSelectedColor(), ((TextView) row.findViewById(R.id.channelName)).getCurrentTextColor());
        // The action bar shows the clicked channel's number and name.
        assertEquals("2 World Report", ((TextView) list.findViewById(R.id.actionbar_text)).getText().toString());
        View other = list.adapter.getChildView(0, 0, false, null, view);
        assertEquals(list.getChannelBgColor(), ((ColorDrawable) other.getBackground()).getColor());
    }

    @Test
    public void rightAndLeftJumpTenChannelsAndCrossGroups() throws Exception {
        // The playlist has 25 channels in Big, 1 in Mid and 12 in Small, one "name|group" line
        // each, so the stub serves three groups in that order.
        Path big = Files.createTempFile("channels", ".txt");
        StringBuilder channels = new StringBuilder();
        for (int i = 1; i <= 25; i++) {
            channels.append("Big ").append(i).append("|Big\n");
        }
        channels.append("Mid|Mid\n");
        for (int i = 1; i <= 12; i++) {
            channels.append("Small ").append(i).append("|Small\n");
        }
        Files.writeString(big, channels);
        Path served = StubServers.channelFile;
        StubServers.channelFile = big;
        try {
            // Outside touch mode the list keeps a selection that getSelectedItemPosition can
            // report.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            ListGenerator list = openList(TestSupport.login());
            ExpandableListView view = list.findViewById(R.id.channelList);
            // Right goes from no selection to child 0, then jumps ten to 10 and 20; from 20 a
            // further ten would pass child 24, so it stops on the last child, and one more press
            // opens Mid at child 0 and collapses Big.
            assertArrayEquals(new int[] {0, 0}, after(list, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertArrayEquals(new int[] {0, 10}, after(list, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertArrayEquals(new int[] {0, 20}, after(list, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertArrayEquals(new int[] {0, 24}, after(list, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertArrayEquals(new int[] {1, 0}, after(list, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertFalse(view.isGroupExpanded(0));
            // Left from the first child of Mid goes back to Big's last child and collapses Mid.
            // Further presses step back ten to 14 and then 4, and stop at 0 rather than going
            // below it.
            assertArrayEquals(new int[] {0, 24}, after(list, KeyEvent.KEYCODE_DPAD_LEFT));
            assertFalse(view.isGroupExpanded(1));
            assertArrayEquals(new int[] {0, 14}, after(list, KeyEvent.KEYCODE_DPAD_LEFT));
            assertArrayEquals(new int[] {0, 4}, after(list, KeyEvent.KEYCODE_DPAD_LEFT));
            assertArrayEquals(new int[] {0, 0}, after(list, KeyEvent.KEYCODE_DPAD_LEFT));

            // With the next group left empty, right stays on the last channel, not in an open
            // group further down.
            SQLiteDatabase db = list.openOrCreateDatabase("media.db", 0, null);
            // Moving every channel of favorite 2 (Mid) to favorite 9 leaves the group after Big
            // with no children.
            db.execSQL("UPDATE m_channel SET _id_fav = ? WHERE _id_fav = ?", new Object[] {9, 2});
            db.close();
            // Built without an intent, the new list reads the changed database.
            list = Robolectric.buildActivity(ListGenerator.class).setup().get();
            ((ExpandableListView) list.findViewById(R.id.channelList)).expandGroup(2);
            for (int i = 0; i < 4; i++) {
                // Four presses reach child 24 of Big, as traced above: 0, 10, 20, 24.
                press(list, KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            // Although group 2 is open, right doesn't skip over the empty group to reach it.
            assertArrayEquals(new int[] {0, 24}, after(list, KeyEvent.KEYCODE_DPAD_RIGHT));
        } finally {
            StubServers.channelFile = served;
        }
    }

    @Test
    public void backCollapsesGroupsThenAsksBeforeExit() throws Exception {
        ListGenerator list = openList(TestSupport.login());
        // Dialogs left from earlier tests are cleared, so the null check below sees only dialogs
        // of this test.
        ShadowAlertDialog.reset();
        ExpandableListView view = list.findViewById(R.id.channelList);
        view.expandGroup(0);
        view.expandGroup(2);
        // The first back press collapses every open group and shows no dialog.
        press(list, KeyEvent.KEYCODE_BACK);
        assertFalse(view.isGroupExpanded(0));
        assertFalse(view.isGroupExpanded(2));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        press(list, KeyEvent.KEYCODE_BACK);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog the positive button keeps the list open, and the negative button below is
        // the one that finishes it.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the dialog's click handler run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isFinishing());
        press(list, KeyEvent.KEYCODE_BACK);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
    }

    @Test
    public void importFileOpensTheLoginFormForAnotherAccount() throws Exception {
        ListGenerator list = openList(TestSupport.login());
        shadowOf(list).clickMenuItem(R.id.item_import_file);
        Intent form = shadowOf(list).getNextStartedActivity();
        // The import item starts MainAct with IMPORT_NEW_FILE_KEY set to true.
        assertTrue(form.getBooleanExtra(ListGenerator.IMPORT_NEW_FILE_KEY, false));
        // Background tasks are paused before MainAct is built, so any task it starts is queued; an
        // empty queue shows that this start runs no update check.
        PausedExecutorService tasks = TestSupport.pauseTasks();
        MainAct main = Robolectric.buildActivity(MainAct.class, form).setup().get();
        assertFalse("no update check", tasks.hasQueuedTasks());
        TestSupport.typeAndStart(main, "alice", "secret");
        TestSupport.runTasks(tasks);
        // After the typed account is logged in, the stored url carries that account's username and
        // password, and the list is opened again.
        assertTrue(new SettingDao(main).findByOption("url").getValue().contains("username=alice&password=secret"));
        assertEquals(ListGenerator.class.getName(), TestSupport.startedClass(main));
    }

    @Test
    public void updateChannelsRunsMainActsUpdate() throws Exception {
        ListGenerator list = openList(TestSupport.login());
        shadowOf(list).clickMenuItem(R.id.item_update_channel);
        Intent update = shadowOf(list).getNextStartedActivity();
        // The default of true means this passes only when the extra is present and false; the list
        // finishes itself as it hands over.
        assertFalse(update.getBooleanExtra(ListGenerator.IMPORT_NEW_FILE_KEY, true));
        assertTrue(list.isFinishing());
        MainAct main = Robolectric.buildActivity(MainAct.class, update).setup().get();
        TestSupport.settle();
        assertEquals(ListGenerator.class.getName(), TestSupport.startedClass(main));
    }

    @Test
    public void resetAsksThenErasesAndRefillsTheLastAccount() throws Exception {
        ListGenerator list = openList(TestSupport.login());
        // A setting that isn't part of the account, set here to show that it survives the reset.
        new SettingDao(list).update(new Setting(-1, "limit_try", "3", ""));
        shadowOf(list).clickMenuItem(R.id.item_reset_app);
        // The negative button cancels: all six channels remain and the list stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, new ChannelDao(list).count());
        assertFalse(list.isFinishing());

        shadowOf(list).clickMenuItem(R.id.item_reset_app);
        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.reset_app), shadowOf(reset).getTitle().toString());
        // Confirming deletes media.db and the cached playlist media.m, then restarts MainAct with
        // RESET_APP_KEY.
        reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.getDatabasePath("media.db").exists());
        assertFalse(new File(list.getCacheDir(), "media.m").exists());
        Intent restart = shadowOf(list).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra(ListGenerator.RESET_APP_KEY, false));

        MainAct main = Robolectric.buildActivity(MainAct.class, restart).setup().get();
        // The login form is refilled with the last account, the channel table starts empty, and
        // limit_try keeps its value 3.
        assertEquals("demo", ((EditText) main.findViewById(R.id.reg_user)).getText().toString());
        assertEquals("demo123", ((EditText) main.findViewById(R.id.reg_passwd)).getText().toString());
        assertEquals(0, new ChannelDao(main).count());
        assertEquals("3", new SettingDao(main).findByOption("limit_try").getValue());
    }
}
