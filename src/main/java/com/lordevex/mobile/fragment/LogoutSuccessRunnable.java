/*
 * Runs when account removal succeeds. It closes the logout progress dialog, finishes the current
 * activity and starts the splash screen in a new task; NEW_TASK with CLEAR_TASK removes every
 * earlier screen of the task from the back stack.
 */
package com.lordevex.mobile.fragment;

import android.content.Intent;

import com.lordevex.mobile.activity.SplashActivity;
import com.r0adkll.postoffice.model.Delivery;

final class LogoutSuccessRunnable implements Runnable {

    final Delivery progress;
    final SettingsFragment fragment;

    LogoutSuccessRunnable(SettingsFragment fragment, Delivery progressDialog) {
        this.fragment = fragment;
        progress = progressDialog;
    }

    @Override
    public void run() {
        progress.dismiss();

        fragment.getActivity().finish();

        Intent intent = new Intent(fragment.getActivity().getBaseContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fragment.getActivity().getBaseContext().startActivity(intent);
    }
}
