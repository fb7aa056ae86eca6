/*
 * Observes the end of push setup: success is only logged, while an error is logged and calls
 * pushManager.refresh(), which starts another setup attempt after the one-second debounce.
 */
package com.lordevex.mobile.push;

import rx.Observer;
import timber.log.Timber;

final class PushSetupCallback implements Observer<Object> {
    final PushManager pushManager;

    PushSetupCallback(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    @Override
    public void onNext(Object o) {
        Timber.d("setup push notification success");
    }

    @Override
    public void onError(Throwable throwable) {
        Timber.d("setup push notification error = ", throwable);
        pushManager.refresh();
    }

    @Override
    public void onCompleted() {
    }
}
