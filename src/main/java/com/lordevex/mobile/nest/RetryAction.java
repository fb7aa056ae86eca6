/*
 * Default no-op retry; NestApi overrides it to rerun a fetch.
 */
package com.lordevex.mobile.nest;

public class RetryAction {
   public void retry() {
   }
}
