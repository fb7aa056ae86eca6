package com.lordevex.mobile.fragment;

import com.lordevex.mobile.R;

/**
 * Runs when account removal fails. The user stays on this screen and sees a logout-failed dialog
 * with a network error message.
 */
final class LogoutFailureRunnable implements Runnable {

    final com.r0adkll.postoffice.a.a_2 progress;
    final SettingsFragment fragment;

    LogoutFailureRunnable(SettingsFragment fragment1, com.r0adkll.postoffice.a.a_2 progressDialog) {
        fragment = fragment1;
        progress = progressDialog;
    }

    @Override
    public void run() {
        progress.a();

        com.r0adkll.postoffice.a_2.a(fragment.getActivity(),
                Integer.valueOf(R.string.logout_failed),
                Integer.valueOf(R.string.network_error)).a(
                fragment.getActivity().getSupportFragmentManager(),
                null);
    }
}
