/*
 * Removes an Android account off the main thread and reports the outcome through one of two
 * callbacks. AccountRemover keeps the application context and the account. removeAccount starts a
 * RemoveAccountTask. That task blocks on the AccountManager removal in the background. Then, on
 * the main thread, it runs the success callback when the removal returned true and the failure
 * callback otherwise.
 */
package com.lordevex.mobile.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import timber.log.Timber;

public final class AccountRemover {
    protected final Context context;
    protected final Account account;

    public AccountRemover(final Context context, final Account account) {
        // Because the application context is kept instead of the passed one, no Activity is held
        // while the task runs.
        this.context = context.getApplicationContext();
        this.account = account;
    }

    public final void removeAccount(final Runnable successCallback, final Runnable failureCallback) {
        final RemoveAccountTask task = new RemoveAccountTask(context, account, successCallback, failureCallback);
        // Each call starts a new task and returns at once. The callbacks run later on the main
        // thread, in onPostExecute.
        task.execute();
    }

    private static final class RemoveAccountTask extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        private final Account account;
        private final Runnable successCallback;
        private final Runnable failureCallback;

        protected RemoveAccountTask(final Context context,
                                    final Account account,
                                    final Runnable successCallback,
                                    final Runnable failureCallback) {
            this.context = context;
            this.account = account;
            this.successCallback = successCallback;
            this.failureCallback = failureCallback;
        }

        @Override
        protected Boolean doInBackground(final Void... voids) {
            return removeAccount();
        }

        /**
         * Returns false when the AccountManager or the account is null, or when one of the caught
         * exceptions is thrown. getResult blocks this background thread until the removal
         * finishes, and the thread then pauses for one second. An interruption during that pause
         * keeps the result already assigned.
         */
        private Boolean removeAccount() {
            boolean removeSuccess = false;
            final AccountManager accountManagerWithContext = AccountManager.get(context);
            if (accountManagerWithContext != null && account != null) {
                try {
                    removeSuccess = accountManagerWithContext.removeAccount(account, null, null).getResult();
                    Thread.sleep(1000L);
                } catch (final OperationCanceledException | AuthenticatorException | IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                Timber.d("accountManagerWithContext is null");
            }

            return removeSuccess;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // success cannot be null here because removeAccount always returns a boxed primitive.
            // Either callback may be null, and it is then skipped without running the other one.
            if(success) {
                if (this.successCallback != null) {
                    this.successCallback.run();
                }
            } else {
                if (this.failureCallback != null) {
                    this.failureCallback.run();
                }
            }
        }
    }
}
