/*
 * Holds the click handlers for the two buttons of an AlertDialog. Each listener is built with the
 * dialog it belongs to and dismisses it. The call listener then asks the presenter to open the
 * dialer on the stored number.
 */
package com.lordevex.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Buttons of the leak-while-away dialog: ignore closes it, call closes it and opens the dialer
 * on the emergency contact's number.
 */
public class DialerDialog {

    public void dial(Context context, String phone) {
        // ACTION_DIAL only fills in the dialer with the "tel:" number and leaves placing the call
        // to the user, so no call permission is needed.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static final class IgnoreClickListener implements View.OnClickListener {
        final DialerDialog presenter;
        final AlertDialog dialog;

        public IgnoreClickListener(DialerDialog presenter, AlertDialog dialog) {
            this.presenter = presenter;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    public static final class CallClickListener implements View.OnClickListener {
        final DialerDialog presenter;
        final Context context;
        final String phone;
        final AlertDialog dialog;

        public CallClickListener(DialerDialog presenter, Context context, String phone, AlertDialog dialog) {
            this.presenter = presenter;
            this.context = context;
            this.phone = phone;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the dialer activity is started.
            dialog.dismiss();
            presenter.dial(context, phone);
        }
    }
}
