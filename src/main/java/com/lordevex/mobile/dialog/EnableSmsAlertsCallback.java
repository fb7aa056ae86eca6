/*
 * Gets accept or decline, plus the phone text when accepted and null otherwise.
 */
package com.lordevex.mobile.dialog;

public abstract class EnableSmsAlertsCallback {
    public abstract void onResult(Boolean result, String phone);
}
