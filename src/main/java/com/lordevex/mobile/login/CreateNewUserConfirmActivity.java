/*
 * Last sign-up step. It shows the name, the email and a masked password collected by the earlier
 * screens, and registers the user once the terms box is ticked and Next is pressed. Next starts a
 * SignUpTask, which shows a non-cancelable progress dialog, builds a User from the four fields and
 * calls createUser. It then either opens the check-email screen in a fresh task or shows an error
 * dialog. The signUpTask field holds the running task: each finishing callback clears it, and back
 * or destroy cancels whatever is still held.
 */
package com.lordevex.mobile.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.api.restful.user.User;
import com.evdelia.library.app.HockeyActivity;
import com.evdelia.library.async.SafeAsyncTask;
import com.evdelia.library.async.TaskExecutor;
import com.lordevex.mobile.R;

import retrofit.RetrofitError;
import com.r0adkll.postoffice.PostOffice;
import com.r0adkll.postoffice.model.Delivery;
import com.r0adkll.postoffice.styles.ProgressStyle;
import com.r0adkll.postoffice.ui.Mail;

public class CreateNewUserConfirmActivity extends HockeyActivity {

    /**
     * Progress dialog shown by onPreExecute. hideProgressDialog dismisses it and clears the field,
     * so a second call does nothing.
     */
    Mail progressDialog;

    private Toolbar toolbar;

    private String firstName;
    private String lastName;
    private String email;
    private String password;

    /**
     * The running task, or null when there is none. Next sets it; onResult, onError, onCancelled,
     * onBackPressed and onDestroy clear it.
     */
    private SignUpTask signUpTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_user_confirm);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Confirm");

        TextView nameEdit = (TextView) findViewById(R.id.name_edit);
        TextView emailEdit = (TextView) findViewById(R.id.email_edit);
        TextView passwordEdit = (TextView) findViewById(R.id.password_edit);

        // Expects the extras forwarded by the password step: first_name, last_name, email and
        // password. The password must be non-null because its length is read.
        Bundle extras = getIntent().getExtras();
        firstName = extras.getString("first_name");
        lastName = extras.getString("last_name");
        email = extras.getString("email");
        password = extras.getString("password");

        int length = password.length();
        nameEdit.setText(firstName + " " + lastName);
        emailEdit.setText(email);

        // One asterisk per character, so the length shows but the text does not; for example, an
        // 8-character password becomes ********.
        String passwordText = "";
        for (int i = 0; i < length; i++) {
            passwordText += "*";
        }
        passwordEdit.setText(passwordText);

        final CheckBox termsConditions = (CheckBox) findViewById(R.id.terms_conditions_checkbox);
        final Button nextButton = (Button) findViewById(R.id.next_button);
        TextView termsOfUseLabel = (TextView) findViewById(R.id.terms_of_use_text);

        // Each click re-reads the checked state, so Next is enabled only while the terms box is
        // ticked.
        termsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (termsConditions.isChecked()) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        termsOfUseLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.website.example/terms"));
                startActivity(i);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press creates a new task, and the field keeps it so back or destroy can
                // cancel it.
                signUpTask = new SignUpTask(CreateNewUserConfirmActivity.this);
                TaskExecutor.runTask(signUpTask);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Cancels a sign-up that is still held before the back navigation goes on.
        if (signUpTask != null) {
            signUpTask.cancel(true);
            signUpTask = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        // The same cancellation applies when the activity is destroyed.
        if (signUpTask != null) {
            signUpTask.cancel(true);
            signUpTask = null;
        }

        super.onDestroy();
    }

    protected final void hideProgressDialog() {

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private final class SignUpTask extends SafeAsyncTask<Void, Void, Void> {

        public SignUpTask(Context context) {
            super(context);
        }

        @Override
        protected final void onPreExecute() {
            // Horizontal progress dialog with the registering message. Neither back nor an outside
            // touch closes it, so it stays until onResult or onError dismisses it.
            Delivery delivery = PostOffice.newMail(CreateNewUserConfirmActivity.this)
                    .setStyle(new ProgressStyle.Builder(CreateNewUserConfirmActivity.this).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL).setProgressMessage(R.string.create_user_activity_registering).build())
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false).build();
            delivery.show(getSupportFragmentManager(), "LeakSmartApp");
            progressDialog = delivery.getMail();
        }

        @Override
        public final void onResult(Void result) {
            hideProgressDialog();
            signUpTask = null;
            // NEW_TASK together with CLEAR_TASK starts the check-email screen as the root of a
            // cleared task, which removes the sign-up screens from the back stack.
            Intent intent = new Intent(CreateNewUserConfirmActivity.this.getApplicationContext(), CreateNewUserCheckEmailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        @Override
        public final void onError(final Exception e) {

            hideProgressDialog();
            signUpTask = null;

            // The error dialog has a single OK button and can be closed only with it.
            Delivery.Builder builder = PostOffice.newMail(CreateNewUserConfirmActivity.this)
                    .setTitle(R.string.create_user_activity_register_title)
                    .addButton(DialogInterface.BUTTON_NEUTRAL, android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCanceledOnTouchOutside(false).setCancelable(false);

            // Maps the failure to a message. Any HTTP error is shown as already registered and a
            // network error as a network problem. Any other Retrofit kind, or a non-Retrofit
            // exception, is shown as unknown.
            if (e instanceof RetrofitError) {
                final RetrofitError error = (RetrofitError) e;
                switch (error.getKind()) {
                    case HTTP: {
                        builder.setMessage(R.string.has_been_registered);
                        break;
                    }
                    case NETWORK: {
                        builder.setMessage(R.string.network_error);
                        break;
                    }
                    default:
                        builder.setMessage(R.string.unknown_error);
                        break;
                }
            } else {
                builder.setMessage(R.string.unknown_error);
            }

            builder.show(getSupportFragmentManager());
        }

        @Override
        protected final void onCancelled() {
            signUpTask = null;
        }

        @Override
        public final Void compute(final Void... params) throws Exception {
            // Builds a service for a fixed base URL with both trailing arguments null, rather than
            // using the shared getRestService.
            EvdeliaService restService = ServiceGenerator.getService(
                    EvdeliaService.class,
                    "https://portal.example:443",
                    null, null
            );
            User user = new User();
            user.setEmail(email);
            user.setFirstname(firstName);
            user.setLastname(lastName);
            user.setPassword(password);
            // Only whether createUser throws matters, since its return value is discarded.
            restService.createUser(user);

            return null;
        }
    }
}
