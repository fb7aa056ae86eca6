/*
 * Drives PullAllService through its start and stop commands and watches the ToggleFlag events it
 * posts, which SessionTest collects in flags. Each poll yields one flag, so waiting for the flag
 * count tells the test a poll has finished before it reads a sensor's state from the session.
 * Between polls the test changes a sensor on the cloud server and advances the main clock by one
 * period.
 */
package com.lordevex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evdelia.library.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PullAllServiceTest extends SessionTest {

    /**
     * Puts the command in an intent extra and delivers it through startCommand with no flags and
     * start id 1. It returns the same controller, so a later command reaches the same service
     * instance.
     */
    private ServiceController<PullAllService> command(ServiceController<PullAllService> controller, int command) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PullAllService.class);
        intent.putExtra(PullAllService.EXTRA_COMMAND, command);
        return controller.withIntent(intent).startCommand(0, 1);
    }

    /**
     * Idles the main looper every 20 ms for up to 10 s so that bus posts are delivered. On timeout
     * it returns quietly, and the caller's index or value assertions then fail instead.
     */
    private void awaitFlags(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (flags.size() < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void pollsUntilPausedAndShowsAChangeOnTheNextPoll() throws Exception {
        ServiceController<PullAllService> service = command(Robolectric.buildService(PullAllService.class).create(), PullAllService.COMMAND_START);
        awaitFlags(1);
        assertTrue(flags.get(0).enabled);
        assertEquals("dry", AppSession.getInstance().selectedHub.getSensorById("s2").getState());

        cloud.state.wetSensor(cloud.state.hubBySn("00:11:22:33:44:55"), "s2", true);
        // Advancing the clock by exactly one period makes the next poll due, and that poll reports
        // the wetted sensor.
        ShadowLooper.idleMainLooper(PullAllService.PERIOD_MILLIS, TimeUnit.MILLISECONDS);
        awaitFlags(2);
        assertEquals("leaking", AppSession.getInstance().selectedHub.getSensorById("s2").getState());

        // Paused, no next poll is due any more.
        assertTrue(ShadowLooper.shadowMainLooper().getNextScheduledTaskTime().toMillis() > 0);
        command(service, PullAllService.COMMAND_STOP);
        // A next-task time of 0 means the main looper has nothing scheduled, so stopping removed
        // the pending poll.
        assertEquals(0, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime().toMillis());
    }
}
