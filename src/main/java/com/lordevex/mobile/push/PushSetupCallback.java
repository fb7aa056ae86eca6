package com.lordevex.mobile.push;

import timber.log.Timber;

final class PushSetupCallback implements d.c_2 {
    final PushManager pushManager;

    PushSetupCallback(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    @Override
    public void a(Object o) {
        Timber.d("setup push notification success");
    }

    /**
     * Each failure queues another refresh, so setup is tried again with whatever hub is selected
     * then.
     */
    @Override
    public void a(Throwable throwable) {
        Timber.d("setup push notification error = ", throwable);
        pushManager.refresh();
    }

    @Override
    public void p_() {
    }
}
