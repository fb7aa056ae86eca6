/*
 * Checks e-mail and password text against fixed rules, and walks a view tree so that a touch
 * outside any text field hides the soft keyboard; setupUI covers only the views present when it
 * runs.
 */
package com.evdelia.library.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Input rules of the account and contact forms, and the keyboard that hides on a tap outside a
 * text field.
 */
public final class InputUtils {

    public static final int MIN_PASSWORD_LENGTH = 8;

    private InputUtils() {
    }

    /**
     * Null or empty fails first; otherwise the whole string must match the platform's address
     * pattern, not just a part of it.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        // Counts UTF-16 chars: "abcdefgh" (8) passes, "abcdefg" (7) fails, and null fails.
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * A touch on any view under root that is not a text field hides the soft keyboard.
     */
    public static void setupUI(View root, final Activity activity) {
        // Text fields are skipped so that touching one keeps its keyboard up; setOnTouchListener
        // replaces any touch listener the view already had.
        if (!(root instanceof EditText)) {
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View focus = activity.getCurrentFocus();
                    if (focus != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                    // Returning false leaves the touch unconsumed, so the view still handles it as
                    // usual.
                    return false;
                }
            });
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUI(group.getChildAt(i), activity);
            }
        }
    }
}
