/*
 * Reads both per-user flags through PrefsHelper.getFlag, using the keys from PreferenceKeys, and
 * holds them as immutable fields. forUser is how callers outside the package get one, since the
 * constructor is package-private.
 */
package com.lordevex.mobile;

/**
 * One user's alert preferences, read from the key-value store.
 */
public final class UserPrefs {

    public final boolean pushEnabled;
    public final boolean smsAlertsShown;

    UserPrefs(boolean pushEnabled, boolean smsAlertsShown) {
        this.pushEnabled = pushEnabled;
        this.smsAlertsShown = smsAlertsShown;
    }

    public static UserPrefs forUser(String email) {
        return new UserPrefs(PrefsHelper.getFlag(PreferenceKeys.pushEnabledKey(email)),
                PrefsHelper.getFlag(PreferenceKeys.enableSmsAlertsShownKey(email)));
    }
}
