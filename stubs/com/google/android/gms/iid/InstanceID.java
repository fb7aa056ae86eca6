/*
 * Stand-in for Play services' InstanceID (com.google.android.gms.iid), which no registry here
 * serves: only what the app calls. The instance id is made once per install and kept in the app's
 * preferences; a token is derived from the id, the sender and the scope, and deleting it makes the
 * next one differ.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {

    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getApplicationContext().getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        String id = store.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            store.edit().putString("id", id).commit();
        }
        return id;
    }

    public String getToken(String authorizedEntity, String scope) {
        String key = "generation:" + authorizedEntity + ":" + scope;
        // No network request is made and nothing is thrown here, whereas Play services' getToken
        // blocks on a server call and can throw IOException.
        return getId() + ":" + authorizedEntity + ":" + scope + ":" + store.getInt(key, 0);
    }

    public void deleteToken(String authorizedEntity, String scope) {
        String key = "generation:" + authorizedEntity + ":" + scope;
        store.edit().putInt(key, store.getInt(key, 0) + 1).commit();
    }
}
