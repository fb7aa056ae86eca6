/*
 * Stand-in for PostOffice's dialog fragment (com.r0adkll.postoffice): shows one Delivery as an
 * AlertDialog.
 */
package com.r0adkll.postoffice.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.r0adkll.postoffice.model.Delivery;

public class Mail extends DialogFragment {

    private Delivery delivery;

    public static Mail newInstance(Delivery delivery) {
        Mail mail = new Mail();
        mail.delivery = delivery;
        return mail;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(delivery.getTitle())
                .setMessage(delivery.getMessage());
        if (delivery.getStyle() != null) {
            builder.setView(delivery.getStyle().getContentView());
        }
        for (int i = 0; i < delivery.getButtonTexts().size(); i++) {
            final int which = delivery.getButtonTexts().keyAt(i);
            final DialogInterface.OnClickListener listener = delivery.getButtonListeners().get(which);
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    if (delivery.getStyle() != null) {
                        delivery.getStyle().onButtonClicked(button);
                    }
                    if (listener != null) {
                        listener.onClick(dialog, button);
                    }
                }
            };
            CharSequence text = delivery.getButtonTexts().valueAt(i);
            if (which == DialogInterface.BUTTON_POSITIVE) {
                builder.setPositiveButton(text, click);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                builder.setNegativeButton(text, click);
            } else {
                builder.setNeutralButton(text, click);
            }
        }
        setCancelable(delivery.isCancelable());
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(delivery.isCanceledOnTouchOutside());
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (delivery.getOnCancelListener() != null) {
            delivery.getOnCancelListener().onCancel(dialog);
        }
    }
}
