/*
 * Stand-in for RxGcm's receiver for messages that arrive while no screen is in front (rx_gcm).
 */
package rx_gcm;

import rx.Observable;

public interface GcmReceiverUIBackground {

    void onNotification(Observable<Message> messages);
}
