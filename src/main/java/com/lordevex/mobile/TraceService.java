/*
 * While the service is started, a runnable on the main looper checks the session's selected hub
 * every TRACE_PERIOD_MILLIS. While the hub reports that it is in tracing, each check starts a
 * reload through PullAllService.load, which never overlaps loads. Otherwise the service stops
 * itself.
 */
package com.lordevex.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.evdelia.library.AppSession;
import com.lordevex.mobile.component.WaxHub;

/**
 * Follows a valve change: while the selected hub is in its tracing window it reloads the hubs
 * every TRACE_PERIOD_MILLIS, so the valve's new state shows as soon as the hub reports it, then
 * stops itself.
 */
public class TraceService extends Service {

    static final long TRACE_PERIOD_MILLIS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This service keeps its own last load, apart from PullAllService's, so the overlap check
     * looks only at loads this loop started.
     */
    private HubLoadTask task;

    private final Runnable trace = new Runnable() {
        @Override
        public void run() {
            WaxHub hub = AppSession.getInstance().selectedHub;
            // A missing hub or a hub out of its tracing window ends the loop: stopSelf runs, and
            // no further check is posted.
            if (hub == null || !hub.isInTracing()) {
                stopSelf();
                return;
            }
            // Scheduled every 2000 ms. A load that is still running is reused, so a slow reply
            // delays the refresh instead of stacking loads.
            task = PullAllService.load(TraceService.this, task);
            handler.postDelayed(this, TRACE_PERIOD_MILLIS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command restarts the wait, so the first check comes one period after the
        // latest start, not at once.
        handler.removeCallbacks(trace);
        handler.postDelayed(trace, TRACE_PERIOD_MILLIS);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(trace);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
