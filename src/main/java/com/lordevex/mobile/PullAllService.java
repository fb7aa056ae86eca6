/*
 * Runs a repeating hub reload on the main thread. The poll runnable calls load, which reuses the
 * previous HubLoadTask while it is still running, and then schedules itself again PERIOD_MILLIS
 * later. onStartCommand turns the loop on or off through the handler's queue, and onDestroy
 * removes any pending run. The task field carries the current load from one run to the next.
 * TraceService calls the same load with a task of its own.
 */
package com.lordevex.mobile;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.evdelia.library.async.TaskExecutor;

/**
 * Polls the cloud: while started it runs a HubLoadTask every PERIOD_MILLIS, and each load posts
 * its ToggleFlag on the bus. The service_command extra starts (14358) or pauses (23767) the polling;
 * stopping the service pauses it too.
 */
public class PullAllService extends Service {

    public static final String EXTRA_COMMAND = "service_command";
    public static final int COMMAND_START = 14358;
    public static final int COMMAND_STOP = 23767;
    static final long PERIOD_MILLIS = 10000;

    /**
     * Bound to the main looper, so poll always runs on the UI thread, whichever thread delivered
     * the start command.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HubLoadTask task;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // The returned task is kept, so the next run can tell whether this load is still
            // going.
            task = load(PullAllService.this, task);
            handler.postDelayed(this, PERIOD_MILLIS);
        }
    };

    /**
     * Starts a hub load and returns it, unless the running one has not finished yet: a load still
     * running when the next one is due is not doubled.
     */
    static HubLoadTask load(Context context, HubLoadTask running) {
        // With a 10000 ms period, a load that is still running at the next run is returned as is,
        // and no second load starts.
        if (running != null && running.getStatus() != AsyncTask.Status.FINISHED) {
            return running;
        }
        HubLoadTask task = new HubLoadTask(context);
        TaskExecutor.runTask(task);
        return task;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a restarted service can receive, or an intent without the extra,
        // gives 0, which matches neither command and changes nothing.
        int command = intent != null ? intent.getIntExtra(EXTRA_COMMAND, 0) : 0;
        if (command == COMMAND_START) {
            // Any pending run is removed first, so a second START does not start a second loop
            // that would poll twice per period.
            handler.removeCallbacks(poll);
            handler.post(poll);
        } else if (command == COMMAND_STOP) {
            handler.removeCallbacks(poll);
        }
        // NOT_STICKY: if the process is killed, the service is not recreated, and polling waits
        // for the next START.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
