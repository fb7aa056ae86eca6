/*
 * Stand-in for PostOffice's Delivery (com.r0adkll.postoffice): the content of one dialog and the
 * fragment that shows it.
 */
package com.r0adkll.postoffice.model;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.r0adkll.postoffice.styles.Style;
import com.r0adkll.postoffice.ui.Mail;

public class Delivery {

    final Context context;
    CharSequence title;
    CharSequence message;
    final SparseArray<CharSequence> buttonTexts = new SparseArray<>();
    final SparseArray<DialogInterface.OnClickListener> buttonListeners = new SparseArray<>();
    boolean cancelable = true;
    boolean canceledOnTouchOutside = true;
    Style style;
    DialogInterface.OnCancelListener onCancelListener;
    private Mail mail;

    Delivery(Context context) {
        this.context = context;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getMessage() {
        return message;
    }

    public SparseArray<CharSequence> getButtonTexts() {
        return buttonTexts;
    }

    public SparseArray<DialogInterface.OnClickListener> getButtonListeners() {
        return buttonListeners;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public Style getStyle() {
        return style;
    }

    public DialogInterface.OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        onCancelListener = listener;
    }

    public void show(FragmentManager manager, String tag) {
        mail = Mail.newInstance(this);
        mail.show(manager, tag);
    }

    /** The fragment showing this delivery, once shown. */
    public Mail getMail() {
        return mail;
    }

    public void dismiss() {
        if (mail != null) {
            mail.dismissAllowingStateLoss();
        }
    }

    public static class Builder {

        private final Delivery delivery;

        public Builder(Context context) {
            delivery = new Delivery(context);
        }

        public Builder setTitle(int title) {
            return setTitle(delivery.context.getString(title));
        }

        public Builder setTitle(CharSequence title) {
            delivery.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(delivery.context.getString(message));
        }

        public Builder setMessage(CharSequence message) {
            delivery.message = message;
            return this;
        }

        public Builder addButton(int which, int text, DialogInterface.OnClickListener listener) {
            delivery.buttonTexts.put(which, delivery.context.getString(text));
            delivery.buttonListeners.put(which, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            delivery.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            delivery.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setStyle(Style style) {
            delivery.style = style;
            return this;
        }

        public Delivery build() {
            return delivery;
        }

        public Delivery show(FragmentManager manager) {
            delivery.show(manager, null);
            return delivery;
        }
    }
}
