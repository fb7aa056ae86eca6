/*
 * Receives token-refresh updates from the GCM library and subscribes to them with an observer
 * whose handlers ignore every update, error and completion.
 */
package com.lordevex.mobile.push;

import rx_gcm.TokenUpdate;

public class NoOpPushErrorHandler implements rx_gcm.GcmRefreshTokenReceiver {
    @Override
    public void onTokenReceive(rx.Observable<TokenUpdate> observable) {
        observable.subscribe(new rx.Observer<Object>() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onCompleted() {

            }
        });
    }
}
