/*
 * Adapts the async HTTP client's JSON callbacks to two hooks. Only a successful response whose
 * body is a JSON object reaches handleJson. Failures, array bodies and non-JSON text bodies all go
 * to handleError with the status code and headers. The overrides are final, so subclasses such as
 * NestApi's handler can only change the two hooks. For example, a 200 with a plain-text body
 * arrives as handleError("", 200, headers).
 */
package com.lordevex.mobile.nest;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;

import org.json.JSONObject;

public class NestJsonHandler extends JsonHttpResponseHandler {
   public void handleJson(JSONObject json) {
   }

   public void handleError(String message, int statusCode, Header[] response) {
   }

   @Override
   public final void onFailure(int statusCode, Header[] response, Throwable throwable, JSONObject errorResponse) {
      this.handleError("", statusCode, response);
   }

   @Override
   public final void onFailure(int statusCode, Header[] response, String responseString, Throwable throwable) {
      this.handleError("", statusCode, response);
   }

   @Override
   public final void onSuccess(int statusCode, Header[] response, String responseString) {
      this.handleError("", statusCode, response);
   }

   @Override
   public final void onSuccess(int statusCode, Header[] response, JSONArray array) {
      this.handleError("Got unexpected response when getting thermostats -- root JSON object is array", statusCode, response);
   }

   @Override
   public final void onFailure(int statusCode, Header[] response, Throwable throwable, JSONArray errorResponse) {
      this.handleError("Got unexpected response when getting thermostats -- root JSON object is array", statusCode, response);
   }

   @Override
   public final void onSuccess(int statusCode, Header[] response, JSONObject json) {
      this.handleJson(json);
   }
}
