package com.solderia.opentv;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StubServers;

/** Helpers shared by the launcher and the tests. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void startStubs() throws Exception {
        StubServers.start();
    }

    /**
     * Lets every AsyncTask queued so far, and those their results start, run to the end, and
     * the main looper handle what they posted.
     */
    public static void settle() throws InterruptedException {
        for (int round = 0; round < 4; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(60, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
