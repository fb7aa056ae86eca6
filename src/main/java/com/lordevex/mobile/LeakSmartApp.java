/*
 * Sets up process-wide services when Android creates the application. In order, it records the
 * instance, initialises the Hawk store, runs the shared bus setup and registers for push messages.
 * Code elsewhere reaches the bus and the instance through the static getters.
 */
package com.lordevex.mobile;

import android.app.Application;

import com.evdelia.library.AppSession;
import com.evdelia.library.events.MainThreadBus;
import com.lordevex.mobile.push.NoOpPushErrorHandler;
import com.lordevex.mobile.push.NoOpPushReceiver;
import com.lordevex.mobile.push.PushNotificationHandler;
import com.orhanobut.hawk.Hawk;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import rx.Observable;
import rx_gcm.internal.RxGcm;


/**
 * The application: the process-wide instance, the one event bus and the key-value store.
 */
public class LeakSmartApp extends Application {

    /**
     * Null until onCreate runs.
     */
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

    /**
     * Returns the same bus as getBus.
     */
    public static Bus bus() {
        return BUS;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Hawk is initialised before the bus setup and push registration that follow.
        Hawk.init(this).build();
        initBus();
        preparePushRegistration();
    }

    /**
     * Registers the push handlers with the push service; the observable gives this install's
     * current token.
     */
    public Observable<String> preparePushRegistration() {
        RxGcm.Notifications.onRefreshToken(NoOpPushErrorHandler.class);
        // The sender id comes from the gcm_defaultSenderId string resource, and
        // PushNotificationHandler and NoOpPushReceiver are passed as the handler classes.
        return RxGcm.Notifications.register(this, getString(R.string.gcm_defaultSenderId),
                PushNotificationHandler.class, NoOpPushReceiver.class);
    }

    public void initBus() {
        AppSession.initBus();
    }
}
