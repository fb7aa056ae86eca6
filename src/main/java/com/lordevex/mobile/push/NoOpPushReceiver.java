package com.lordevex.mobile.push;

/**
 * All three callbacks are empty, so whatever the stream delivers is ignored.
 */
public class NoOpPushReceiver implements rx_gcm.b_2 {
    @Override
    public void a(d.b_2<rx_gcm.e_2> observable) {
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
