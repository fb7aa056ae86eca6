/*
 * Wraps each token in a one-item observable on the io scheduler, so the flatMap in PushManager
 * passes the token through unchanged.
 */
package com.lordevex.mobile.push;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

final class TokenFetcher implements Func1<String, Observable<String>> {
    final PushManager pushManager;

    TokenFetcher(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    @Override
    public Observable<String> call(String s) {
        return Observable.just(s).subscribeOn(Schedulers.io());
    }
}
