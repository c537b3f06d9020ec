package com.solderia.opentv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServers;

/** Helpers shared by the launcher and the tests. */
public final class TestSupport {
    public static final String GOOD_URL =
            "https://iptv.example:8000/get.php?username=demo&password=demo123&type=m3u_plus&output=mpegts";

    private TestSupport() {
    }

    public static void startStubs() throws Exception {
        StubServers.start();
    }

    /**
     * Lets the AsyncTasks queued so far, and those their results start, run to the end, and the
     * main looper handle what they posted; each round waits for the tasks queued before it.
     */
    public static void settle(int rounds) throws InterruptedException {
        for (int round = 0; round < rounds; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(60, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** AsyncTasks queued after this call wait until the returned latch is counted down. */
    public static CountDownLatch holdTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    /** AsyncTasks started from now on wait in the returned queue until runTasks. */
    public static PausedExecutorService pauseTasks() {
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        return tasks;
    }

    /** Runs the paused AsyncTasks one by one, the main thread handling each result in turn. */
    public static void runTasks(PausedExecutorService tasks) {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runNext());
    }

    /** The class of the next activity that was started, or null. */
    public static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    public static void settle() throws InterruptedException {
        settle(4);
    }

    /** Starts MainAct as the launcher does, and lets its update check finish. */
    public static MainAct launch(Intent intent) throws Exception {
        startStubs();
        MainAct activity = Robolectric.buildActivity(MainAct.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Types the account into the login form and presses Start; the download is left to run. */
    public static void typeAndStart(MainAct activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.reg_user)).setText(user);
        ((EditText) activity.findViewById(R.id.reg_passwd)).setText(password);
        activity.findViewById(R.id.button_start).performClick();
    }

    /** Logs in with the stub's demo account; the playlist is then stored. */
    public static MainAct login() throws Exception {
        MainAct activity = launch(null);
        typeAndStart(activity, "demo", "demo123");
        settle();
        return activity;
    }
}
