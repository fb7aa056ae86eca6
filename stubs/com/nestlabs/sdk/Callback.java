/*
 * Stand-in for the thermostat SDK's result callback (com.nestlabs.sdk).
 */
package com.nestlabs.sdk;

public interface Callback {

    void onSuccess();

    void onFailure();
}
