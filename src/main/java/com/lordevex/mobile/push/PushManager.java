package com.lordevex.mobile.push;

import com.evdelia.library.AppSession;
import com.lordevex.mobile.LeakSmartApp;
import com.lordevex.mobile.component.WaxHub;

import d.d.a.m;
import d.d.a.n;
import d.d.a.p;
import d.g_2;

import java.util.concurrent.TimeUnit;

import rx_gcm.internal.f_2;
import rx_gcm.internal.f_2$2;

/**
 * Single app-wide instance, reached through InstanceHolder; every refresh() call feeds the one
 * stream built in the constructor.
 */
public final class PushManager {
    private final d.h.d_2<Object, Object> subject;
    private g_2 subscription;

    /**
     * The instance is created when InstanceHolder is first used, and the JVM runs that creation
     * once even if several threads arrive first.
     */
    public static final class InstanceHolder {
        private static final PushManager instance = new PushManager();

        public static PushManager getInstance() {
            return instance;
        }
    }

    private PushManager() {
        subject = new d.h.c_2<>(d.h.b_2.c());

        // Each refresh event updates the push subscription of the selected hub
        subscription = subject.a(new p(d.d.d.c_2.a(PushRefreshEvent.class)))
                .a(new m(PushRefreshEvent.class))
                .a(new n(TimeUnit.SECONDS, d.g.a_2.b()))
                .a(d.a.b.a_2.a())
                .a(new d.c_2() {
                    @Override
                    public void a(final Object o) {
                        // The hub is read when the event is handled, not when refresh() was
                        // called; with no hub selected the event is dropped.
                        WaxHub selectedHub = AppSession.getInstance().selectedHub;
                        if (selectedHub == null) {
                            return;
                        }
                        LeakSmartApp.getInstance().preparePushRegistration();

                        f_2 notifications = f_2.Notifications;
                        d.b_2.a(new f_2$2(notifications))
                                .b(d.g.a_2.c())
                                .a(notifications.c)
                                .c(new rx_gcm.internal.e_2())
                                .a(new TokenFetcher(PushManager.this))
                                .b(new TokenSubscriber(PushManager.this, selectedHub))
                                .b(d.g.a_2.c())
                                .a(d.a.b.a_2.a())
                                .a(new PushSetupCallback(PushManager.this));
                    }

                    @Override
                    public void a(Throwable throwable) {
                    }

                    @Override
                    public void p_() {
                    }
                });
    }

    public void refresh() {
        subject.a(new PushRefreshEvent());
    }
}
