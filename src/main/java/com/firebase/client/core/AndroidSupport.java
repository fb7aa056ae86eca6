package com.firebase.client.core;

public final class AndroidSupport {

    // Android is detected by the presence of the Activity class on the classpath
    private static final boolean hasAndroidActivity = checkAndroidActivity();

    /**
     * Looked up once, when the class loads, and cached in a static final field.
     */
    private static boolean checkAndroidActivity() {
        try {
            Class.forName("android.app.Activity");
            return true;
        } catch(ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isAndroid() {
        return hasAndroidActivity;
    }
}
