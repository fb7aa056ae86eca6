/*
 * Wraps the app's private shared preferences file so callers read and write flags and the
 * preferred portal without a Context. Unset flags read as true, and each write commits
 * synchronously.
 */
package com.evdelia.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordevex.mobile.LeakSmartApp;

public final class AppPrefs {

    public static SharedPreferences getPreferences() {
        return LeakSmartApp.getInstance().getSharedPreferences("androidMobile",
                Context.MODE_PRIVATE);
    }

    public static boolean getFlag(String key) {
        return getPreferences().getBoolean(key, true);
    }

    public static void setFlag(String key, boolean val) {
        getPreferences().edit().putBoolean(key, val).commit();
    }

    public static void setPreferredPortal(String portalName) {
        getPreferences().edit().putString("preferredPortal", portalName).commit();
    }
}
