/*
 * Turns each incoming GCM data message into a system notification and passes the message on
 * unchanged. No notification is shown when the push preference flag is off or when no account of
 * the app's type exists. The title and text come from the payload's subject and body. Tapping the
 * notification opens SplashActivity with a back stack built from that activity's declared parents.
 */
package com.lordevex.mobile.push;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.evdelia.library.util.AppPrefs;
import com.lordevex.mobile.R;
import com.lordevex.mobile.activity.SplashActivity;
import timber.log.Timber;

public class PushNotificationHandler implements rx_gcm.GcmReceiverData {
    @Override
    public rx.Observable<rx_gcm.Message> onNotification(rx.Observable<rx_gcm.Message> observable) {
        // doOnNext runs the side effect for each message and returns the same stream, so the
        // library still receives the message.
        return observable.doOnNext(new rx.functions.Action1<rx_gcm.Message>() {
            @Override
            public void call(rx_gcm.Message message) {
                Timber.d("AppGcmReceiverData - onNotification");

                // The same preference flag decides between subscribe and remove at the hub, so
                // turning it off also silences messages that are already on their way.
                if (!AppPrefs.getFlag("key_push_notification")) {
                    return;
                }

                AccountManager accountManager = AccountManager.get(message.application());
                Account[] accountArray = accountManager.getAccountsByType("com.lordevex.mobile");
                // With no account of type "com.lordevex.mobile" on the device, the message is
                // dropped.
                if (null == accountArray || accountArray.length == 0) {
                    return;
                }

                Timber.d("message from = " + message.from());
                Timber.d("message target = " + message.target());

                Bundle bundle = message.payload();

                Timber.d("message payload = " + bundle);
                Timber.d("deviceId = " + bundle.getString("deviceId"));

                // A missing subject or body key gives null from getString.
                String subject = bundle.getString("subject");
                String contentText = bundle.getString("body");
                Application application = message.application();

                Bitmap mLargeIcon = BitmapFactory.decodeResource(application.getResources(), R.drawable.ic_launcher);
                // BigTextStyle shows the full body when the notification is expanded, and
                // auto-cancel removes the notification once it is tapped.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(application)
                        .setContentTitle(subject)
                        .setContentText(contentText)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setLargeIcon(mLargeIcon)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .setBigContentTitle(subject)
                                .bigText(contentText))
                        .setAutoCancel(true);

                Intent resultIntent = new Intent(application, SplashActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(application);
                stackBuilder.addParentStack(SplashActivity.class);
                stackBuilder.addNextIntent(resultIntent);

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its
                // extras on each message.
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(pendingIntent);

                // A fixed id of 1 means each new message replaces the previous notification
                // instead of stacking beside it.
                int mNotificationId = 1;
                NotificationManager mNotifyMgr = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.notify(mNotificationId, notificationBuilder.build());
            }
        });
    }
}
