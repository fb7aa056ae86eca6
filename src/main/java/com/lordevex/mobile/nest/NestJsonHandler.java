package com.lordevex.mobile.nest;

import a.a.a.a.e_2;
import com.c.a.a.h;

import org.json.JSONObject;

/**
 * All failure overrides route to handleError with the status code, and a JSON object routes to
 * handleJson. Subclasses override only these two.
 */
public class NestJsonHandler extends h {
   public void handleJson(JSONObject json) {
   }

   public void handleError(String message, int statusCode, e_2[] response) {
   }

   @Override
   public final void b(int statusCode, e_2[] response) {
      // Empty message, so callers tell these failures apart by status code alone.
      this.handleError("", statusCode, response);
   }

   @Override
   public final void c(int statusCode, e_2[] response) {
      this.handleError("", statusCode, response);
   }

   @Override
   public final void d(int statusCode, e_2[] response) {
      this.handleError("", statusCode, response);
   }

   @Override
   public final void a(int statusCode, e_2[] response) {
      this.handleError("Got unexpected response when getting thermostats -- root JSON object is array", statusCode, response);
   }

   @Override
   public final void e(int statusCode, e_2[] response) {
      this.handleError("Got unexpected response when getting thermostats -- root JSON object is array", statusCode, response);
   }

   @Override
   public final void a(JSONObject json) {
      this.handleJson(json);
   }
}
