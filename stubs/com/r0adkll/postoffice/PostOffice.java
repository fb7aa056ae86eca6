/*
 * Stand-in for the PostOffice dialog library (com.r0adkll.postoffice), which no registry here
 * serves: only what the app calls. A "mail" is a DialogFragment built from a Delivery.
 */
package com.r0adkll.postoffice;

import android.content.Context;
import android.content.DialogInterface;

import com.r0adkll.postoffice.model.Delivery;

public final class PostOffice {

    private PostOffice() {
    }

    public static Delivery.Builder newMail(Context context) {
        return new Delivery.Builder(context);
    }

    /** A dialog with a title, a message and an OK button that closes it. */
    public static Delivery newSimpleMail(Context context, int title, int message) {
        return newMail(context)
                .setTitle(title)
                .setMessage(message)
                .addButton(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build();
    }
}
