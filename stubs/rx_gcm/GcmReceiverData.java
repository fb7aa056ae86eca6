/*
 * Stand-in for RxGcm's data receiver (rx_gcm): sees each delivered message.
 */
package rx_gcm;

import rx.Observable;

public interface GcmReceiverData {

    Observable<Message> onNotification(Observable<Message> messages);
}
