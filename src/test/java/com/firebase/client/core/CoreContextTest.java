/*
 * Checks two parts of the Firebase client core. After shutdown, the scheduler's worker thread must
 * end. A FilteredLogger set to INFO must write a WARN line to standard error. The first test
 * proves that the worker really ran a task before it shuts the context down. The second test swaps
 * System.err for a buffer and reads what was written.
 */
package com.firebase.client.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.firebase.client.Firebase;
import com.firebase.client.Logger;
import com.firebase.client.runtime.FilteredLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreContextTest {

    @Test
    public void shutdownLetsTheWorkerThreadEnd() throws Exception {
        Firebase.initAndroid(RuntimeEnvironment.getApplication());
        CoreContext context = new CoreContext();
        context.initialize();
        // The lambda cannot assign a local variable, so the worker thread is captured in a
        // one-element array.
        final Thread[] worker = new Thread[1];
        final CountDownLatch ran = new CountDownLatch(1);
        context.getScheduler().post(() -> {
            worker[0] = Thread.currentThread();
            ran.countDown();
        });
        // Waits until the posted task has run, so worker[0] is set before shutdown and join use
        // it.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        context.shutdown();
        // Waits up to 10 s for the thread to end. join returns quietly on timeout, so isAlive
        // decides the result.
        worker[0].join(10000);
        assertFalse(worker[0].isAlive());
    }

    @Test
    public void warningsAreWritten() {
        PrintStream err = System.err;
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Auto-flush is on, so each line is in the buffer as soon as it is printed.
        System.setErr(new PrintStream(written, true));
        try {
            new FilteredLogger(Logger.LogLevel.INFO, null).log(Logger.LogLevel.WARN, "Connection", "slow reply", 0);
        } finally {
            // Restored in finally, so a throwing log call cannot leave System.err redirected for
            // later tests.
            System.setErr(err);
        }
        // WARN is above the INFO threshold, so the line must appear in the form "[LEVEL] tag:
        // message". The captured text is the assertion's message.
        assertTrue(written.toString(), written.toString().contains("[WARN] Connection: slow reply"));
    }
}
