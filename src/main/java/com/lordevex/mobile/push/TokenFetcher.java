package com.lordevex.mobile.push;

final class TokenFetcher implements d.c.e_2 {
    final PushManager pushManager;

    TokenFetcher(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    /**
     * The input must be a String; anything else throws ClassCastException here.
     */
    @Override
    public Object a(Object s) {
        return d.b_2.b((String) s).b(d.g.a_2.c());
    }
}
