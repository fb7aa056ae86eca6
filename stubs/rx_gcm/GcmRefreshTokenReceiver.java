/*
 * Stand-in for RxGcm's token refresh receiver (rx_gcm).
 */
package rx_gcm;

import rx.Observable;

public interface GcmRefreshTokenReceiver {

    void onTokenReceive(Observable<TokenUpdate> updates);
}
