package com.firebase.client;

import java.util.concurrent.ScheduledFuture;

/**
 * This is the API that any scheduler needs to fill out.
 */
public interface Scheduler {
    /**
     * Besides shutdown, post takes a task, and schedule delays one by milliseconds and returns a
     * future that can cancel it.
     */
    void shutdown();

    /**
     * @param r
     */
    void post(Runnable r);

    /**
     * @param r
     * @param millisecondsFromNow
     * @return A future that can be used to cancel the task
     */
    ScheduledFuture schedule(Runnable r, long millisecondsFromNow);
}
