/*
 * Stand-in for RxGcm's push message (rx_gcm), which no registry here serves: who sent it, its
 * payload, the receiver it targets and the application.
 */
package rx_gcm;

import android.app.Application;
import android.os.Bundle;

public class Message {

    private final String from;
    private final Bundle payload;
    private final String target;
    private final Application application;

    public Message(String from, Bundle payload, String target, Application application) {
        this.from = from;
        this.payload = payload;
        this.target = target;
        this.application = application;
    }

    public String from() {
        return from;
    }

    public Bundle payload() {
        return payload;
    }

    public String target() {
        return target;
    }

    public Application application() {
        return application;
    }
}
