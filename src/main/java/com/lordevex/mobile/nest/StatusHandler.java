/*
 * No-op completion and status hooks for subclasses to override.
 */
package com.lordevex.mobile.nest;

class StatusHandler {
   void onComplete() {
   }

   void onStatus(String status) {
   }
}
