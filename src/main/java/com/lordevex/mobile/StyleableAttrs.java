package com.lordevex.mobile;

/**
 * Attribute sets of the app's own views, in the order their callers read them.
 */
public final class StyleableAttrs {

    public static final class Styleables {
        /** SettingsItem: index 0 the label text, index 1 the label color. */
        public static final int[] SettingsItem = R.styleable.SettingsItem;
    }
}
