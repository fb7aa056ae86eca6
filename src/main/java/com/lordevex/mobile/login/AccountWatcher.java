/*
 * Reacts to the account-list-changed broadcast by checking, on a worker thread, whether any
 * account of type com.lordevex.mobile remains. When none does, the user is treated as signed out.
 * Both preference stores and the shared session are cleared, all notifications are cancelled, and
 * the GCM token for the configured sender id is deleted. The app's bus is reinitialised last.
 */
package com.lordevex.mobile.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evdelia.library.AppSession;
import com.evdelia.library.util.AppPrefs;
import com.google.android.gms.iid.InstanceID;
import com.lordevex.mobile.LeakSmartApp;
import com.lordevex.mobile.R;

import java.io.IOException;

public class AccountWatcher extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (intent.getAction().equals("android.accounts.LOGIN_ACCOUNTS_CHANGED")) {
            // The AccountManager query, the preference commits and the token deletion run on a new
            // thread started for each matching broadcast.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AccountManager manager = AccountManager.get(context);
                    Account[] accounts = manager.getAccountsByType("com.lordevex.mobile");
                    // A null array and an empty one both count as signed out. With one or more
                    // accounts of this type, nothing happens.
                    if (accounts == null || accounts.length == 0) {
                        // signed out
                        // clear app data
                        AppPrefs.getPreferences().edit().clear().commit();
                        PreferenceManager.getDefaultSharedPreferences(LeakSmartApp.getInstance()).edit().clear().commit();
                        AppSession.getInstance().clear();

                        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancelAll();

                        // stop GCM
                        try {
                            InstanceID instanceID = InstanceID.getInstance(context);
                            String projectNumber = context.getString(R.string.gcm_defaultSenderId);
                            // A call on the main thread becomes an IOException, which the catch
                            // below prints. Here run() executes on the worker thread.
                            if (Looper.getMainLooper() == Looper.myLooper()) {
                                throw new IOException("MAIN_THREAD");
                            }
                            instanceID.deleteToken(projectNumber, "GCM");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Runs after the cleanup, whether or not the token deletion threw.
                        LeakSmartApp.getInstance().initBus();
                    }
                }
            }).start();
        }
    }
}
