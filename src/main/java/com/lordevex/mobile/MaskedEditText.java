/*
 * An EditText whose getRawText() reads the current text and keeps only the characters 0 to 9.
 */
package com.lordevex.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A phone field: getRawText() gives the digits typed, without the mask's separators, so
 * "(555) 123-4567" reads as "5551234567".
 */
public class MaskedEditText extends EditText {

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getRawText() {
        // Every other character is dropped, a leading + included, so "+1 555-0100" gives
        // "15550100".
        return getText().toString().replaceAll("[^0-9]", "");
    }
}
