/*
 * Runs when account removal fails. It closes the logout progress dialog it was given, then uses
 * the fragment's activity to show a simple dialog with the logout-failed title and the
 * network-error message.
 */
package com.lordevex.mobile.fragment;

import com.lordevex.mobile.R;
import com.r0adkll.postoffice.PostOffice;
import com.r0adkll.postoffice.model.Delivery;

final class LogoutFailureRunnable implements Runnable {

    final Delivery progress;
    final SettingsFragment fragment;

    LogoutFailureRunnable(SettingsFragment fragment, Delivery progressDialog) {
        this.fragment = fragment;
        progress = progressDialog;
    }

    @Override
    public void run() {
        progress.dismiss();

        PostOffice.newSimpleMail(fragment.getActivity(), R.string.logout_failed, R.string.network_error).show(
                fragment.getActivity().getSupportFragmentManager(),
                null);
    }
}
