/*
 * Returns true only for non-null prefs whose pushEnabled is set; smsAlertsShown plays no part.
 */
package com.lordevex.mobile;

/**
 * Whether a user's preferences let alerts reach them without more setup: push is on for them.
 */
public final class Validator {

    public static boolean isValid(UserPrefs prefs) {
        return prefs != null && prefs.pushEnabled;
    }
}
