package com.lordevex.mobile.push;

import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.util.AppPrefs;
import com.google.android.gms.iid.InstanceID;
import com.lordevex.mobile.LeakSmartApp;
import com.lordevex.mobile.component.WaxHub;
import rx.functions.Func1;
import timber.log.Timber;

/**
 * The token comes in as a String; the returned value is null in both branches.
 */
final class TokenSubscriber implements Func1<String, Object> {
    final PushManager pushManager;
    final WaxHub hub;

    TokenSubscriber(PushManager pushManager, WaxHub hub) {
        this.pushManager = pushManager;
        this.hub = hub;
    }

    // Subscribes the token at the hub while push alerts are on, otherwise removes this device
    @Override
    public Object call(String token) {
        InstanceID instanceID = InstanceID.getInstance(LeakSmartApp.getInstance());
        EvdeliaService restService = ServiceGenerator.getRestService();

        // The same preference gates notification display in PushNotificationHandler.
        if (AppPrefs.getFlag("key_push_notification")) {
            Timber.d("subscribe");
            // The subscribe value is the instance id, a comma, then the token. The remove
            // value below is that first part alone, so both writes name the device the same way.
            String value = instanceID.getId() + "," + token;
            restService.writeDataSource(hub.getAppPushSubscribeRid(), value);
        } else {
            Timber.d("Un-subscribe");
            String value = instanceID.getId();
            restService.writeDataSource(hub.getAppPushRemoveRid(), value);
        }
        return null;
    }
}
