/*
 * Handles an activation link: the key query parameter of the launching intent's data URI is sent
 * to activateUser on a service with no credentials. A missing URI or an empty key finishes the
 * activity at once. When an account of the app's type is already on the device, a non-cancelable
 * dialog first asks whether to log it out. No finishes; yes removes the first such account through
 * AccountRemover, and its first callback goes on to activate, while its second shows a failure
 * dialog. activate runs an ActivateKeyTask subclass that shows progress, then either success,
 * which restarts the app at SplashActivity in a fresh task, or an error whose OK closes the
 * screen.
 */
package com.lordevex.mobile.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.api.restful.ActivateKey;
import com.evdelia.library.app.HockeyActivity;
import com.evdelia.library.async.SafeAsyncTask;
import com.evdelia.library.async.TaskExecutor;
import com.lordevex.mobile.R;
import com.lordevex.mobile.activity.SplashActivity;

import retrofit.RetrofitError;
import com.r0adkll.postoffice.PostOffice;
import com.r0adkll.postoffice.model.Delivery;
import com.r0adkll.postoffice.styles.ProgressStyle;

public class ProcessActivateActivity extends HockeyActivity {

    private String activationKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash layout serves as the backdrop for the dialogs shown below.
        setContentView(R.layout.layout_splash);
        Intent intent = getIntent();

        Uri data = intent.getData();
        if(data == null) {
            finish();
        } else {
            // Example: a URI ending in ?key=abc gives "abc". With no key parameter the value is
            // null, and with key= it is empty; both make TextUtils.isEmpty true, so the activity
            // finishes.
            activationKey = data.getQueryParameter("key");
            if(TextUtils.isEmpty(activationKey)) {
                finish();
            } else {
                AccountManager accountManager = AccountManager.get(this);
                Account[] accounts = accountManager.getAccountsByType("com.lordevex.mobile");
                // With at least one account of this type, activation waits for the user to confirm
                // logging out; with none, activate runs straight away.
                if(accounts != null && accounts.length > 0) {
                    PostOffice.newMail(this)
                            .setTitle(R.string.dialog_logout_title)
                            .setMessage(R.string.check_logout_current_account)
                            .addButton(DialogInterface.BUTTON_NEGATIVE, android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .addButton(DialogInterface.BUTTON_POSITIVE, android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The question closes before the progress dialog appears. The
                                    // progress dialog cannot be cancelled, so the user waits for
                                    // one of AccountRemover's callbacks.
                                    dialog.dismiss();

                                    final Delivery progressDialog = PostOffice.newMail(ProcessActivateActivity.this)
                                            .setStyle(new ProgressStyle.Builder(ProcessActivateActivity.this)
                                                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                                                    .setProgressMessage(R.string.logout_now)
                                                    .build())
                                            .setCancelable(false)
                                            .setCanceledOnTouchOutside(false)
                                            .build();

                                    progressDialog.show(getSupportFragmentManager(), null);

                                    AccountManager accountManager = AccountManager.get(ProcessActivateActivity.this);
                                    // Queries the accounts again instead of reusing the array from
                                    // onCreate, and passes the first one to AccountRemover.
                                    Account account = accountManager.getAccountsByType("com.lordevex.mobile")[0];
                                    AccountRemover accountRemover = new AccountRemover(ProcessActivateActivity.this, account);
                                    // The first Runnable dismisses the progress and continues to
                                    // activate. The second shows a non-cancelable dialog with the
                                    // logout-failure title and the unknown-error message, whose OK
                                    // finishes the activity without activating.
                                    accountRemover.removeAccount(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            activate();
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();

                                            Delivery.Builder dialog = PostOffice.newMail(ProcessActivateActivity.this)
                                                    .setTitle(R.string.logout_failed)
                                                    .addButton(DialogInterface.BUTTON_NEUTRAL, android.R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            finish();
                                                        }
                                                    })
                                                    .setCanceledOnTouchOutside(false)
                                                    .setCancelable(false);
                                            dialog.setMessage(R.string.unknown_error);

                                            dialog.show(getSupportFragmentManager());
                                        }
                                    });
                                }
                            })
                            .setCanceledOnTouchOutside(false)
                            .setCancelable(false)
                            .build().show(getSupportFragmentManager(), null);
                } else {
                    activate();
                }
            }
        }

    }

    /**
     * The key is passed as the task parameter rather than read inside compute(). The progress dialog
     * lives only in this anonymous subclass.
     */
    final void activate() {
        // Both paths from onCreate reach here only after activationKey was found non-empty, so the
        // request body carries that key.
        ActivateKey activateKey = new ActivateKey();
        activateKey.setKey(this.activationKey);

        TaskExecutor.runTask(new ActivateKeyTask(this) {
            // The dialog belongs to this task instance: it is created in onPreExecute and
            // dismissed in onResult or onError.
            Delivery progressDialog;

            @Override
            public void onResult(Void result) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }

                Delivery.Builder builder = PostOffice.newMail(ProcessActivateActivity.this)
                        .setTitle(R.string.activating_title)
                        .setMessage(R.string.activating_successful)
                        .addButton(DialogInterface.BUTTON_NEUTRAL, android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                // finish ends this screen, then SplashActivity starts from the
                                // base context. FLAG_ACTIVITY_NEW_TASK is needed to start an
                                // activity from a non-activity context, and with
                                // FLAG_ACTIVITY_CLEAR_TASK the existing task's activities are
                                // cleared, so the app starts over from the splash screen.
                                Intent i = new Intent(getBaseContext(), SplashActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                getBaseContext().startActivity(i);
                            }
                        })
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false);
                builder.build().show(getSupportFragmentManager(), null);
            }

            @Override
            protected void onPreExecute() {
                // The progress dialog cannot be cancelled, so the user cannot leave while the
                // activation request is running.
                progressDialog = PostOffice.newMail(ProcessActivateActivity.this)
                        .setStyle(new ProgressStyle.Builder(ProcessActivateActivity.this)
                                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                                .setProgressMessage(R.string.activating)
                                .build())
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .build();
                progressDialog.show(getSupportFragmentManager(), null);
            }

            @Override
            public void onError(Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Delivery.Builder builder = PostOffice.newMail(ProcessActivateActivity.this)
                        .setTitle(R.string.activating_title)
                        .addButton(DialogInterface.BUTTON_NEUTRAL, android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setCanceledOnTouchOutside(false)
                        .setCancelable(false);
                // Kind NETWORK gives the network message, kind HTTP gives the already-activated
                // message, and any other kind or exception gives the unknown-error message. Unlike
                // the other screens, OK here finishes the activity, so trying again means opening
                // the link again.
                if (e instanceof RetrofitError) {
                    RetrofitError er = (RetrofitError) e;
                    switch (er.getKind()) {
                        case NETWORK:
                            builder.setMessage(R.string.network_error);
                            break;
                        case HTTP:
                            builder.setMessage(R.string.has_been_activated);
                            break;
                        default:
                            builder.setMessage(R.string.unknown_error);
                    }
                } else {
                    builder.setMessage(R.string.unknown_error);
                }
                builder.show(getSupportFragmentManager());
            }
        }, activateKey);
    }

    /**
     * Sends the first ActivateKey passed to runTask; the dialogs come from the anonymous subclass
     * in activate.
     */
    class ActivateKeyTask extends SafeAsyncTask<ActivateKey, Void, Void> {

        public ActivateKeyTask(Context context) {
            super(context);
        }

        @Override
        public Void compute(ActivateKey... activateKeys) throws Exception {
            // With a null or empty array no request is made and compute still returns normally.
            if(activateKeys != null && activateKeys.length > 0) {
                // Do not need login
                EvdeliaService service = ServiceGenerator.getService(EvdeliaService.class, "https://api.example:443", null, null);
                // The return value of activateUser is not used, so success means the call returned
                // without throwing; any exception goes to onError.
                service.activateUser(activateKeys[0]);
            }
            return null;
        }
    }
}
