/*
 * Receives the outcome of a Nest fetch: JSON, failure message or unauthorized.
 */
package com.lordevex.mobile.nest;

import org.json.JSONObject;

public interface NestCallback {
   void onSuccess(JSONObject json);

   void onFailure(String message);

   void onUnauthorized();
}
