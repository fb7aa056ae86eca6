/*
 * Shows a message as a long-duration toast in the given context.
 */
package com.lordevex.mobile;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {
	public static void showToast(final Context context, final String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
