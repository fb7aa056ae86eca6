/*
 * Shows the post-pairing reminder screen. Its OK button reopens MainBaseActivity and finishes this
 * screen.
 */
package com.lordevex.mobile.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;
import com.lordevex.mobile.activity.MainBaseActivity;

/**
 * Ends pairing: reminds the user to test each new sensor, which Home lists as un-tested, and
 * goes back to Home.
 */
public class BeSureToTestActivity extends HockeyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_sure_to_test);
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainBaseActivity.class);
                // CLEAR_TOP finishes the screens above an existing MainBaseActivity in the task,
                // and SINGLE_TOP hands the intent to that instance instead of creating a new one.
                // Together they keep the pairing screens off the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // finish() also closes this screen in the case where no MainBaseActivity was below
                // it.
                finish();
            }
        });
    }
}
