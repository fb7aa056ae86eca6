/*
 * An empty final class that declares no fields, constructors or methods.
 */
package com.lordevex.mobile.dialog;

public final class SmsAlertsDialogs {
}
