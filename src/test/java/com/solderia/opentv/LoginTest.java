/*
 * Drives MainAct's login form through TestSupport against the stub servers. The tests cover Start
 * being enabled by the user-name field, a good login that stores the channels and the provider URL
 * and opens ListGenerator, and a password with URL characters kept verbatim. They also cover a
 * wrong password that offers Exit or Retry and counts one try, and the fifth failure, which locks
 * Start even after a relaunch. Each test starts from launch, which settles the update check first.
 */
package com.solderia.opentv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solderia.opentv.database.model.ChannelDao;
import com.solderia.opentv.database.model.Setting;
import com.solderia.opentv.database.model.SettingDao;
import com.solderia.opentv.expendableList.ListGenerator;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 to 3: the login form, logging in, failed tries and the Start lock. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void startNeedsAUserName() throws Exception {
        MainAct activity = TestSupport.launch(null);
        Button start = activity.findViewById(R.id.button_start);
        EditText user = activity.findViewById(R.id.reg_user);
        // Start begins disabled with an empty user field; typing enables it, and clearing disables
        // it again and shows the user_error message.
        assertFalse(start.isEnabled());
        user.setText("demo");
        assertTrue(start.isEnabled());
        user.setText("");
        assertFalse(start.isEnabled());
        assertEquals(activity.getString(R.string.user_error),
                ((TextView) activity.findViewById(R.id.error_msg)).getText().toString());
    }

    @Test
    public void goodAccountLogsIn() throws Exception {
        MainAct activity = TestSupport.login();
        // Six is the number of channels the stub's demo playlist yields; GOOD_URL is the provider
        // query built from the demo account.
        assertEquals(6, new ChannelDao(activity).count());
        assertEquals(TestSupport.GOOD_URL, new SettingDao(activity).findByOption("url").getValue());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListGenerator.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void passwordWithUrlCharactersLogsInAndIsRefilled() throws Exception {
        MainAct activity = TestSupport.launch(null);
        // The password holds &, space, + and #, which carry meaning in a URL query; the stored
        // credentials must come back exactly as typed.
        TestSupport.typeAndStart(activity, "pat", "p&ss w+rd#1");
        TestSupport.settle();
        assertEquals(ListGenerator.class.getName(), TestSupport.startedClass(activity));
        String[] credentials = new SettingDao(activity).getCredentials();
        assertEquals("pat", credentials[0]);
        assertEquals("p&ss w+rd#1", credentials[1]);
    }

    @Test
    public void wrongPasswordOffersRetryAndCountsTheTry() throws Exception {
        MainAct activity = TestSupport.launch(null);
        TestSupport.typeAndStart(activity, "demo", "wrong");
        TestSupport.settle();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        // In this dialog the positive button is Exit and the negative one is Retry.
        assertEquals(activity.getString(R.string.exit), retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.retry), retry.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The first failure stores limit_try as "1", stores no channels and starts no activity.
        assertEquals("1", new SettingDao(activity).findByOption("limit_try").getValue());
        assertEquals(0, new ChannelDao(activity).count());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fifthFailedTryLocksStartAlsoAfterARelaunch() throws Exception {
        MainAct activity = TestSupport.launch(null);
        // Presetting limit_try to "4" makes this failure the fifth, the one that starts the lock.
        new SettingDao(activity).update(new Setting(-1, "limit_try", "4", ""));
        TestSupport.typeAndStart(activity, "demo", "wrong");
        // The countdown would end at once on Robolectric's clock: it waits behind a held task.
        CountDownLatch hold = TestSupport.holdTasks();
        String limit = activity.getString(R.string.limit_exceed);
        Button start = activity.findViewById(R.id.button_start);
        // This polls up to 3000 times at 10 ms, about 30 s, idling the main looper each time until
        // the failed login's result has put the limit text on the button.
        for (int i = 0; i < 3000 && !start.getText().toString().startsWith(limit); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The button shows the full 15 because onPreExecute writes the start value while the
        // background loop is still held.
        assertEquals(limit + " 15", start.getText().toString());
        assertFalse(start.isEnabled());
        ((EditText) activity.findViewById(R.id.reg_user)).setText("demo2");
        assertFalse(start.isEnabled());

        // Releasing the hold lets the countdown run out; onPostExecute restores the Start text and
        // enables the button because "demo2" is in the user field.
        hold.countDown();
        TestSupport.settle();
        assertEquals(activity.getString(R.string.start_open_tv), start.getText().toString());
        assertTrue(start.isEnabled());
        // The counter stays at 5 after the lock ends, which is what makes the relaunch lock again.
        assertEquals("5", new SettingDao(activity).findByOption("limit_try").getValue());

        hold = TestSupport.holdTasks();
        // The new MainAct reads limit_try 5 and locks again at 15; the hold keeps the count from
        // moving before it is checked.
        MainAct relaunched = Robolectric.buildActivity(MainAct.class).setup().get();
        Button again = relaunched.findViewById(R.id.button_start);
        assertEquals(limit + " 15", again.getText().toString());
        assertFalse(again.isEnabled());
        hold.countDown();
        // Settling here lets the relaunch's countdown finish inside this test.
        TestSupport.settle();
    }
}
