/*
 * Keeps one process-wide PushManager that turns refresh() calls into push registration for the
 * selected hub. refresh() publishes a PushRefreshEvent into a subject. The one-second debounce
 * collapses bursts, so three calls within half a second start a single setup once a quiet second
 * has passed. That setup fetches the current GCM token and hands it to TokenSubscriber, which
 * writes to the hub. PushSetupCallback calls refresh() again on error, so a failed setup is
 * retried after the debounce.
 */
package com.lordevex.mobile.push;

import com.evdelia.library.AppSession;
import com.lordevex.mobile.LeakSmartApp;
import com.lordevex.mobile.component.WaxHub;

import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx_gcm.internal.RxGcm;

public final class PushManager {
    private final Subject<Object, Object> subject;
    private Subscription subscription;

    /**
     * The instance is created when the holder class is first loaded, which the JVM does lazily and
     * only once, even across threads.
     */
    public static final class InstanceHolder {
        private static final PushManager instance = new PushManager();

        public static PushManager getInstance() {
            return instance;
        }
    }

    private PushManager() {
        // Serialized so that refresh() calls from different threads are delivered to the chain one
        // at a time.
        subject = new SerializedSubject<>(PublishSubject.create());

        // Each refresh event updates the push subscription of the selected hub
        subscription = subject.ofType(PushRefreshEvent.class)
                .debounce(1, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onNext(final Object o) {
                        WaxHub selectedHub = AppSession.getInstance().selectedHub;
                        // With no selected hub the event is dropped, and nothing retries it until
                        // refresh() is called again.
                        if (selectedHub == null) {
                            return;
                        }
                        LeakSmartApp.getInstance().preparePushRegistration();

                        RxGcm.Notifications.currentToken()
                                .subscribeOn(Schedulers.io())
                                .flatMap(new TokenFetcher(PushManager.this))
                                .map(new TokenSubscriber(PushManager.this, selectedHub))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new PushSetupCallback(PushManager.this));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    public void refresh() {
        subject.onNext(new PushRefreshEvent());
    }
}
