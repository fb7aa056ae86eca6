/*
 * Shows a titleless, non-cancelable dialog that asks for a phone number before SMS alerts are
 * enabled. The class watches the masked field and, after each edit, enables the button when the
 * raw text has exactly ten characters and disables it otherwise. Accepting, by the button or by
 * the keyboard's done action, dismisses the dialog and passes true with the raw text. Not now
 * cancels the dialog and passes false with null.
 */
package com.lordevex.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.lordevex.mobile.MaskedEditText;
import com.lordevex.mobile.R;

public final class EnableSmsAlertsDialog implements TextWatcher {
    public MaskedEditText phoneField;
    public Dialog dialog;
    public EnableSmsAlertsCallback callback;
    public Button enableButton;

    public EnableSmsAlertsDialog(Context context, final EnableSmsAlertsCallback callback) {
        this.callback = callback;

        dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_enable_sms_alerts);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFFF5F5F5));

        enableButton = (Button) dialog.findViewById(R.id.enable_text_alerts_button);
        final EnableSmsAlertsDialog self = this;
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.dialog.dismiss();
                if (callback != null) {
                    callback.onResult(true, phoneField.getRawText().toString());
                }
            }
        });

        final Button notNowButton = (Button) dialog.findViewById(R.id.not_now_button);
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.dialog.cancel();
                if (callback != null) {
                    callback.onResult(false, null);
                }
            }
        });

        // The text listener is attached only after enableButton has been found, because
        // afterTextChanged uses that button.
        phoneField = (MaskedEditText) dialog.findViewById(R.id.alert_contact_sms);
        phoneField.addTextChangedListener(this);
        phoneField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done closes the dialog only when the number is valid; returning false otherwise
                // lets the field handle the action as usual, so the dialog stays open.
                if (actionId == EditorInfo.IME_ACTION_DONE && isPhoneValid()) {
                    self.dialog.dismiss();
                    if (callback != null) {
                        callback.onResult(true, phoneField.getRawText().toString());
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recomputes the button state after every edit, so deleting a digit disables the button
        // again.
        enableButton.setEnabled(isPhoneValid());
    }

    private boolean isPhoneValid() {
        // Valid means the raw text is exactly ten characters long; nine or eleven characters both
        // fail.
        return 10 == phoneField.getRawText().length();
    }
}
