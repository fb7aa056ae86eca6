/*
 * Builds the per-user preference keys by appending the user's email to a fixed prefix, so each
 * account on the device keeps its own flags.
 */
package com.lordevex.mobile;

/**
 * Keys of the per-user flags in the key-value store.
 */
public final class PreferenceKeys {

    private PreferenceKeys() {
    }

    public static String pushEnabledKey(String email) {
        return "push_enabled_" + email;
    }

    public static String enableSmsAlertsShownKey(String email) {
        return "enable_sms_alerts_shown_" + email;
    }
}
