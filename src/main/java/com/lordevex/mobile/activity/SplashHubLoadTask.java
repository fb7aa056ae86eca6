/*
 * Hub load task for SplashActivity. When loading finishes it opens MainBaseActivity and finishes
 * the splash; on failure or cancellation it only finishes the splash.
 */
package com.lordevex.mobile.activity;

import android.content.Context;
import android.content.Intent;

import com.lordevex.mobile.HubLoadTask;

final class SplashHubLoadTask extends HubLoadTask {

    final SplashActivity activity;

    SplashHubLoadTask(SplashActivity splashActivity, Context context) {
        super(context);
        this.activity = splashActivity;
    }

    @Override
    public final void onLoaded() {
        activity.loginSucceeded = true;
        // The hand-off is skipped when the splash is already finishing.
        if (!activity.isFinishing()) {
            if (activity.loginSucceeded) {
                activity.startActivity(new Intent(activity, MainBaseActivity.class));
                activity.finish();
            }
        }
    }

    @Override
    public final void onFailed() {
        activity.finish();
    }

    @Override
    protected final void onCancelled() {
        // Drops the splash's reference to this task before closing it.
        activity.hubLoadTask = null;
        activity.finish();
    }

}
