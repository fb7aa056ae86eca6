package com.firebase.client;

/**
 * Configuration object for the Firebase
 */
public final class FirebaseConfig extends com.firebase.client.core.CoreContext {
}
