/*
 * Receives GCM notification messages through the library's receiver hook and subscribes with an
 * observer whose three handlers are all empty, so each message and any error is dropped.
 */
package com.lordevex.mobile.push;

public class NoOpPushReceiver implements rx_gcm.GcmReceiverUIBackground {
    @Override
    public void onNotification(rx.Observable<rx_gcm.Message> observable) {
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
