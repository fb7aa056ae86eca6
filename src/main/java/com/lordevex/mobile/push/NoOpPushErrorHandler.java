package com.lordevex.mobile.push;

import rx_gcm.f_2;

/**
 * All three callbacks are empty, so whatever the stream delivers is ignored.
 */
public class NoOpPushErrorHandler implements rx_gcm.d_2 {
    @Override
    public void a(d.b_2<f_2> observable) {
        observable.a(new d.c_2() {
            @Override
            public void a(Object o) {

            }

            @Override
            public void a(Throwable throwable) {

            }

            @Override
            public void p_() {

            }
        });
    }
}
