package com.lordevex.mobile;

import android.app.Application;

import com.evdelia.library.AppSession;
import com.evdelia.library.events.MainThreadBus;
import com.orhanobut.hawk.Hawk;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;


/**
 * The application: the process-wide instance, the one event bus and the key-value store.
 */
public class LeakSmartApp extends Application {

    private static LeakSmartApp instance;

    /**
     * Posts from worker threads are delivered on the main thread; register and unregister may
     * come from any thread.
     */
    private static final Bus BUS = new MainThreadBus(ThreadEnforcer.ANY);

    public static LeakSmartApp getInstance() {
        return instance;
    }

    public static Bus getBus() {
        return BUS;
    }

    public static Bus bus() {
        return BUS;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Hawk.init(this).build();
        initBus();
    }

    public void initBus() {
        AppSession.initBus();
    }
}
