/*
 * Builds a titleless, non-cancelable dialog that offers push alerts and reports the user's choice
 * through the callback. Each of its two buttons closes the dialog first and then calls onResult:
 * true for enable, false for not now. A null callback is skipped. Showing the dialog is left to
 * the caller, through the public dialog field.
 */
package com.lordevex.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lordevex.mobile.R;

public final class EnablePushAlertsDialog {
    public Dialog dialog;
    public EnablePushAlertsCallback callback;
    public Button enableButton;

    public EnablePushAlertsDialog(Context context, final EnablePushAlertsCallback callback) {
        this.callback = callback;

        dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_enable_push_alerts);
        // Back presses and taps outside the dialog can't close it, so the user has to answer
        // through one of the two buttons.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFF5F5F5));

        enableButton = (Button) dialog.findViewById(R.id.enable_text_alerts_button);
        final EnablePushAlertsDialog self = this;
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.dialog.dismiss();
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });

        final Button notNowButton = (Button) dialog.findViewById(R.id.not_now_button);
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss, so any OnCancelListener set on the dialog also
                // fires for not now.
                self.dialog.cancel();
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }
}
