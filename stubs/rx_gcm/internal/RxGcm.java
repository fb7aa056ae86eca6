/*
 * Stand-in for RxGcm's entry point (rx_gcm.internal), which no registry here serves: the push
 * service is outside. It keeps the registered receivers, gives the current token from the
 * InstanceID stand-in, and hands a message that a run delivers to the registered receivers.
 */
package rx_gcm.internal;

import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;

import rx.Observable;
import rx_gcm.GcmReceiverData;
import rx_gcm.GcmReceiverUIBackground;
import rx_gcm.GcmRefreshTokenReceiver;
import rx_gcm.Message;
import rx_gcm.TokenUpdate;

public enum RxGcm {
    Notifications;

    private Application application;
    private String senderId;
    private Class<? extends GcmReceiverData> dataReceiver;
    private Class<? extends GcmReceiverUIBackground> backgroundReceiver;
    private Class<? extends GcmRefreshTokenReceiver> refreshTokenReceiver;

    public Observable<String> register(Application application, String senderId,
                                       Class<? extends GcmReceiverData> dataReceiver,
                                       Class<? extends GcmReceiverUIBackground> backgroundReceiver) {
        this.application = application;
        this.senderId = senderId;
        this.dataReceiver = dataReceiver;
        this.backgroundReceiver = backgroundReceiver;
        return currentToken();
    }

    public void onRefreshToken(Class<? extends GcmRefreshTokenReceiver> receiver) {
        refreshTokenReceiver = receiver;
    }

    public Observable<String> currentToken() {
        if (application == null) {
            return Observable.error(new IllegalStateException("RxGcm is not registered"));
        }
        return Observable.just(InstanceID.getInstance(application).getToken(senderId, "GCM"));
    }

    /** What the push service does when a message for this app arrives. */
    public void deliver(String from, Bundle payload) {
        Message message = new Message(from, payload, dataReceiver.getName(), application);
        newInstance(dataReceiver).onNotification(Observable.just(message)).subscribe();
        // The background receiver always gets the message here; the library hands it to a
        // foreground receiver instead when a screen with one is in front.
        newInstance(backgroundReceiver).onNotification(Observable.just(message));
    }

    /** What the push service does when it replaces this app's token. */
    public void refreshToken() {
        InstanceID.getInstance(application).deleteToken(senderId, "GCM");
        String token = InstanceID.getInstance(application).getToken(senderId, "GCM");
        newInstance(refreshTokenReceiver).onTokenReceive(Observable.just(new TokenUpdate(token)));
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            return type.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
