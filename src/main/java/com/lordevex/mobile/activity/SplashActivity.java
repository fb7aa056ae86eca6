/*
 * Signs the user in at launch and then hands over to the main screen. onCreate clears the shared
 * session. onResume starts a login task that gets an auth token and account name from the account
 * manager, loads the user and their portals, and stores the chosen portal in the session. On
 * success a hub load task runs and, once it has loaded, opens MainBaseActivity. Failures show
 * dialogs that close this screen; a 403 invalidates the token and retries; a missing portal leads
 * to removing the account and restarting this screen. Both tasks are cancelled in onDestroy.
 */
package com.lordevex.mobile.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.RestErrorHandler;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.api.restful.PortalTag;
import com.evdelia.library.api.restful.user.User;
import com.evdelia.library.app.HockeyActivity;
import com.evdelia.library.async.SafeAsyncTask;
import com.evdelia.library.async.TaskExecutor;
import com.evdelia.library.util.AppPrefs;
import com.evdelia.library.util.TokenInterceptor;
import com.r0adkll.postoffice.PostOffice;
import com.squareup.okhttp.OkHttpClient;
import com.lordevex.mobile.HubLoadTask;
import com.lordevex.mobile.LeakSmartApp;
import com.lordevex.mobile.R;
import com.lordevex.mobile.login.AccountRemover;

import java.net.HttpURLConnection;
import java.util.List;

import logging.core.Logger;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends HockeyActivity implements DialogInterface.OnClickListener {

    private AccountManager accountManager;
    private AppSession session;
    /**
     * Set by startLogin and cleared only in onDestroy. While it is non-null, onResume starts no
     * further login.
     */
    private SafeAsyncTask<Void, Void, Void> loginTask;
    /**
     * Package-visible so that SplashHubLoadTask can drop this reference when it is cancelled.
     */
    HubLoadTask hubLoadTask;
    /**
     * Set to true by SplashHubLoadTask once the hubs have loaded.
     */
    boolean loginSucceeded = false;

    @Override
    public void onResume() {
        super.onResume();
        // Starts once. Coming back from an account screen started by the login lets that login go
        // on, rather than starting a second one beside it.
        if (loginTask == null) {
            startLogin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        accountManager = AccountManager.get(this);

        session = AppSession.getInstance();
        // The session is cleared before this login fills in userId, token, user and portal.
        session.clear();
    }

    private void startLogin() {
        // compute delegates to fetchUser. onResult decides the next step from the session fields
        // fetchUser set, and onError handles whatever it threw.
        loginTask = new SafeAsyncTask<Void, Void, Void>(this) {
            @Override
            public Void compute(Void... params) throws Exception {
                return fetchUser();
            }

            @Override
            public void onResult(Void result) {
                // With no token from the account manager there is nothing to sign in with, so the
                // screen simply closes.
                if (!TextUtils.isEmpty(session.token)) {
                    // Sign-in worked but no portal is in the session. The dialog's OK reaches this
                    // activity's onClick, which removes the account and relaunches this screen.
                    if (session.portalTag == null) {
                        PostOffice.newMail(SplashActivity.this)
                                .setTitle(R.string.dialog_portal_fail_title)
                                .setMessage(R.string.dialog_portal_fail_message)
                                .addButton(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, SplashActivity.this)
                                .build()
                                .show(getSupportFragmentManager(), null);
                    } else if (!TextUtils.isEmpty(session.userId)) {
                        // The activity is passed both as the task's owner and as its context. The
                        // task's callbacks either go on to the main screen or close this one.
                        hubLoadTask = new SplashHubLoadTask(SplashActivity.this, SplashActivity.this);
                        TaskExecutor.runTask(hubLoadTask);
                    }
                } else {
                    finish();
                }
            }

            private Void fetchUser() throws Exception {
                // The same string serves as account type and token type, and no features are
                // required. Passing this activity lets the account manager show its own screens to
                // pick or add an account. getResult blocks until that is done and throws if it is
                // cancelled or fails, which sends control to onError.
                AccountManagerFuture<Bundle> fut = accountManager.getAuthTokenByFeatures("com.lordevex.mobile", "com.lordevex.mobile", new String[0], SplashActivity.this, null, null, null, null);
                String token = fut.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                // The account name serves as the user id.
                String userId = fut.getResult().getString(AccountManager.KEY_ACCOUNT_NAME);
                // The token is stored before any network call so that the 403 branch in onError
                // can invalidate exactly this token.
                session.userId = userId;
                session.token = token;

                // The user request runs through its own adapter with logging off, and the
                // interceptor attaches the new token. Failures here are not caught, so they reach
                // onError as a RetrofitError.
                User user = new RestAdapter.Builder()
                        .setLogLevel(RestAdapter.LogLevel.NONE)
                        .setErrorHandler(new RestErrorHandler(LeakSmartApp.bus()))
                        .setClient(new ServiceGenerator.EvdeliaOkClient(new OkHttpClient()))
                        .setRequestInterceptor(new TokenInterceptor(token))
                        .setEndpoint("https://iot-portal.example:443")
                        .build()
                        .create(EvdeliaService.class)
                        .getUser();
                AppSession currentSession = session;
                // The user is written and persisted only when it differs from the one already in
                // the session.
                if (user != null && !user.equals(currentSession.user)) {
                    currentSession.user = user;
                    AppSession.persist();
                }

                // A portal request error is handled here and does not fail the login. The session
                // then keeps whatever portal it had, and onResult shows the portal dialog if that
                // is none.
                try {
                    List<PortalTag> portals = ServiceGenerator.getRestService().getUserPortals("_this");
                    // A null or empty list leaves the preference and the session portal untouched.
                    if (portals != null && !portals.isEmpty()) {
                        // The empty default means there is no saved preference, which leads
                        // straight to the first portal.
                        String savedPortalId = AppPrefs.getPreferences().getString("preferredPortal", "");
                        String portalSelected;
                        PortalTag portalTag;
                        // The saved preferred portal is used if it is still listed, matching ids
                        // ignoring case. Otherwise the first portal is used. Example: saved "p2"
                        // with portals [p1, P2] picks P2, while portalSelected stays "p2".
                        if (!TextUtils.isEmpty(savedPortalId)) {
                            PortalTag portal = null;
                            for (PortalTag p : portals) {
                                if (p.getPortalId().equalsIgnoreCase(savedPortalId)) {
                                    portal = p;
                                    break;
                                }
                            }
                            if (portal == null) {
                                portal = portals.get(0);
                                portalSelected = portal.getPortalId();
                            } else {
                                portalSelected = savedPortalId;
                            }
                            portalTag = portal;
                        } else {
                            String portalId = portals.get(0).getPortalId();
                            portalSelected = portalId;
                            portalTag = portals.get(0);
                        }

                        // The preference is first written with portalSelected, then rewritten with
                        // the portal's own id when the session's portal changes. Example: a saved
                        // "p2" that matches P2 first stores "p2", then "P2" if P2 is new to the
                        // session.
                        AppPrefs.setPreferredPortal(portalSelected);
                        AppSession portalSession = session;
                        if (portalTag != null && !portalTag.equals(portalSession.portalTag)) {
                            AppPrefs.setPreferredPortal(portalTag.getPortalId());
                            portalSession.portalTag = portalTag;
                            AppSession.persist();
                        }
                    }
                }catch (RetrofitError e) {
                    RestErrorHandler.handleErrors(e);
                }

                return null;
            }

            @Override
            public void onError(Exception exception) {
                // Only REST errors get a dialog or a retry. Any other exception, such as the
                // account manager's cancel or failure, is logged and the screen closes.
                if (exception instanceof RetrofitError) {
                    RetrofitError e = (RetrofitError) exception;
                    RestErrorHandler.handleErrors(e);
                    Logger.logException("UserLoginTask: failed to authenticate", e);
                    // Each dialog below can only be closed with OK, and OK finishes the screen.
                    switch (e.getKind()) {
                    case NETWORK:
                        PostOffice.newMail(SplashActivity.this)
                                .setTitle(R.string.dialog_login_fail_title)
                                .setMessage(R.string.error_message_no_network_auth)
                                .addButton(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setCancelable(false).setCanceledOnTouchOutside(false).build()
                                .show(getSupportFragmentManager(), null);
                        break;
                    // Conversion and unexpected errors use the error's own message as the dialog
                    // text.
                    case CONVERSION:
                    case UNEXPECTED:
                        PostOffice.newMail(SplashActivity.this)
                                .setTitle(R.string.dialog_login_fail_title)
                                .setMessage(e.getMessage())
                                .addButton(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setCancelable(false).setCanceledOnTouchOutside(false).build()
                                .show(getSupportFragmentManager(), null);
                        break;
                    case HTTP:
                        Response rp = e.getResponse();
                        // A 403 means the token was rejected. It is removed from the account
                        // manager's cache and cleared in the session, and the login restarts,
                        // which fetches a new token.
                        if (rp.getStatus() == HttpURLConnection.HTTP_FORBIDDEN) {
                            accountManager.invalidateAuthToken("com.lordevex.mobile", session.token);
                            session.token = null;
                            // This replaces loginTask with a new task; the old one has already
                            // reported its error.
                            startLogin();
                        }else {
                            PostOffice.newMail(SplashActivity.this)
                                    .setTitle(R.string.dialog_login_fail_title)
                                    .setMessage(e.getMessage())
                                    .addButton(DialogInterface.BUTTON_POSITIVE, android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setCancelable(false).setCanceledOnTouchOutside(false).build()
                                    .show(getSupportFragmentManager(), null);
                        }
                        break;
                    default:
                        break;
                    }
                } else {
                    Logger.logMessage("UserLoginTask: failed, " + exception.toString());
                    finish();
                }
            }
        };
        TaskExecutor.runTask(loginTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both tasks stop with the activity, and their references are dropped.
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
        if (hubLoadTask != null) {
            hubLoadTask.cancel(true);
            hubLoadTask = null;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This is the positive button of the portal dialog. It removes the signed-in account, then
        // starts this screen again so sign-in begins from scratch.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Without a user id there is no account to remove, so the dialog is only dismissed.
            if (session != null && !TextUtils.isEmpty(session.userId)) {
                AccountRemover accountRemover = new AccountRemover(this, new Account(session.userId, "com.lordevex.mobile"));
                // Both callbacks relaunch this screen, so the restart happens whichever one
                // AccountRemover calls. NEW_TASK is needed because the start comes from the base
                // context rather than an activity, and CLEAR_TASK drops the old task so only the
                // new splash remains.
                accountRemover.removeAccount(new Runnable() {
                    @Override
                    public void run() {
                        Intent reloadIntent = new Intent(getBaseContext(), SplashActivity.class);
                        reloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getBaseContext().startActivity(reloadIntent);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        Intent reloadIntent = new Intent(getBaseContext(), SplashActivity.class);
                        reloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getBaseContext().startActivity(reloadIntent);
                    }
                });
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        } else {
            // Any other button cancels the dialog instead of dismissing it.
            if (dialog != null) {
                dialog.cancel();
            }
        }
    }
}
