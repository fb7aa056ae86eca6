/*
 * Shows the check-your-email screen that closes sign-up. Its sign-in button restarts the app at
 * SplashActivity in a fresh task.
 */
package com.lordevex.mobile.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;
import com.lordevex.mobile.activity.SplashActivity;

/**
 * Last step of sign-up: the account waits for activation through the link mailed to the user.
 * Sign in starts the app again.
 */
public class CreateNewUserCheckEmailActivity extends HockeyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user_check_email);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task before SplashActivity starts, so back
                // cannot return to the sign-up screens. CLEAR_TASK has effect only together with
                // NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
