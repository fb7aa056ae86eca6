/*
 * Receives true when the dialog's enable button is pressed and false for not now.
 */
package com.lordevex.mobile.dialog;

public abstract class EnablePushAlertsCallback {
    public abstract void onResult(Boolean accept);
}
