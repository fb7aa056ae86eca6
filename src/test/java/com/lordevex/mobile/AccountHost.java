/*
 * Robolectric's AccountManager gains a getAuthTokenByFeatures that talks to the app's own
 * authenticator in-process. The call returns a Result at once. The authenticator is bound and
 * called later, through the main looper and then a separate thread. Result is also the
 * authenticator's response object, so the authenticator's answer is what completes the future the
 * caller holds. An intent in the answer starts a screen instead, and the future stays open until a
 * later answer arrives.
 */
package com.lordevex.mobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lordevex.mobile.login.AuthenticationService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of AccountManager that Robolectric leaves out: getAuthTokenByFeatures binds the
 * app's AuthenticationService and asks its authenticator (getAuthToken for the one account, or
 * addAccount when there is none), and hands an intent the authenticator answers with on to the
 * calling activity. The authenticator's response completes the future.
 */
@Implements(AccountManager.class)
public class AccountHost extends ShadowAccountManager {

    /**
     * Both the service binding and any activity start go through this main-looper handler. They
     * run only when the test idles the main looper.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(final String accountType, final String authTokenType,
            final String[] features, Activity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        final Result result = new Result(activity);
        // Accounts come from the shadow's own state, so an account that a test added explicitly is
        // found here.
        final Account[] accounts = getAccountsByType(accountType);
        // A null options bundle becomes an empty one, because the authenticator always receives a
        // bundle.
        final Bundle tokenOptions = getAuthTokenOptions != null ? getAuthTokenOptions : new Bundle();
        final Bundle accountOptions = addAccountOptions != null ? addAccountOptions : new Bundle();
        // The service is bound on the main thread; the authenticator answers on a binder thread.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Robolectric builds and creates AuthenticationService, and binds it with the
                // standard authenticator action.
                IBinder binder = Robolectric.buildService(AuthenticationService.class).create().get()
                        .onBind(new Intent("android.accounts.AccountAuthenticator"));
                // For a binder in the same process, asInterface returns the local stub, so the
                // calls below run directly, without any IPC.
                final IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(binder);
                // The call runs off the main thread, so an authenticator that blocks, for example
                // on network I/O, does not hold the main looper that the test drives.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the first account of the type is used. With no account,
                            // addAccount runs instead, and its answer is usually an intent for a
                            // sign-in screen.
                            if (accounts.length > 0) {
                                authenticator.getAuthToken(result, accounts[0], authTokenType, tokenOptions);
                            } else {
                                authenticator.addAccount(result, accountType, authTokenType, features, accountOptions);
                            }
                        } catch (Exception e) {
                            // Any exception becomes an error answer with its text. This completes
                            // the future, with bundle left null.
                            result.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, String.valueOf(e));
                        }
                    }
                }).start();
            }
        });
        // Returned before anything has run, so getResult blocks until an answer comes.
        return result;
    }

    /** The authenticator's response and the caller's future at once. */
    static final class Result extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        private final Activity activity;
        /**
         * Both fields are volatile: the authenticator's thread writes them, and the caller's
         * thread reads them after the latch opens.
         */
        volatile Bundle bundle;
        volatile String error;
        final CountDownLatch done = new CountDownLatch(1);

        Result(Activity activity) {
            this.activity = activity;
        }

        /** An intent is handed on to the calling activity; the screen it opens answers later. */
        @Override
        public void onResult(Bundle value) {
            final Intent intent = value.getParcelable(AccountManager.KEY_INTENT);
            // With no calling activity, the intent bundle itself becomes the result.
            if (intent != null && activity != null) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Started on the main thread. The latch stays closed, so the future
                        // completes only when that screen answers through this response.
                        activity.startActivity(intent);
                    }
                });
                return;
            }
            bundle = value;
            done.countDown();
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            // Only the message is kept. bundle stays null, so getResult reports this as a
            // cancellation carrying this message.
            error = message;
            done.countDown();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancelling is not supported: it always returns false and changes nothing.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done.getCount() == 0;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            // Waits up to 60 s by default.
            return getResult(60, TimeUnit.SECONDS);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            try {
                // The return value of await is ignored. On a timeout, bundle is still null and the
                // call throws OperationCanceledException, whose message is null if no error
                // arrived.
                done.await(timeout, unit);
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            if (bundle == null) {
                throw new OperationCanceledException(error);
            }
            // An answer that carries an error message is thrown as AuthenticatorException instead
            // of being returned.
            if (bundle.containsKey(AccountManager.KEY_ERROR_MESSAGE)) {
                throw new AuthenticatorException(bundle.getString(AccountManager.KEY_ERROR_MESSAGE));
            }
            return bundle;
        }
    }
}
