/*
 * Stand-in for PostOffice's edit-text style (com.r0adkll.postoffice): a text field whose text is
 * handed to the listener when the positive button closes the dialog.
 */
package com.r0adkll.postoffice.styles;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

public class EditTextStyle implements Style {

    public interface OnTextAcceptedListener {
        void onAccepted(String text);
    }

    private final EditText editText;
    private OnTextAcceptedListener listener;

    EditTextStyle(Context context) {
        editText = new EditText(context);
    }

    @Override
    public View getContentView() {
        return editText;
    }

    @Override
    public void onButtonClicked(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && listener != null) {
            listener.onAccepted(editText.getText().toString());
        }
    }

    public static class Builder {

        private final EditTextStyle style;

        public Builder(Context context) {
            style = new EditTextStyle(context);
        }

        public Builder setText(CharSequence text) {
            style.editText.setText(text);
            return this;
        }

        public Builder setOnTextAcceptedListener(OnTextAcceptedListener listener) {
            style.listener = listener;
            return this;
        }

        public EditTextStyle build() {
            return style;
        }
    }
}
