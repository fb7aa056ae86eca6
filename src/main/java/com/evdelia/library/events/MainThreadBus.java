/*
 * Posts made on the main thread are delivered at once. Posts from other threads are queued on the
 * main looper and delivered later.
 */
package com.evdelia.library.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Bus that always delivers posted events on the main thread.
 */
public final class MainThreadBus extends Bus {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadBus() {}

    public MainThreadBus(ThreadEnforcer enforcer) {super(enforcer);}

    @Override public final void post(final Object event) {
        // The no-argument constructor keeps Otto's main-thread enforcer, which rejects posts from
        // other threads, so those posts go through the main-looper handler instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        }else {
            handler.post(new Runnable() {
                @Override public final void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
