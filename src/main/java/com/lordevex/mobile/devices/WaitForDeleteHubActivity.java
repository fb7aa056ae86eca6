/*
 * Deletes the selected hub's device through the REST service, then waits up to 60 seconds until a
 * reload leaves the session with no selected hub. onResume restarts the timer, sends the delete
 * and starts PullAllService. A successful delete runs HubLoadTask. Each enabled poll event then
 * either finishes with RESULT_OK or schedules another HubLoadTask 4 seconds later. If the timer
 * fires first, a non-cancelable dialog returns result code -999.
 */
package com.lordevex.mobile.devices;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.app.HockeyActivity;
import com.evdelia.library.async.TaskExecutor;
import com.squareup.otto.Subscribe;
import com.lordevex.mobile.HubLoadTask;
import com.lordevex.mobile.LeakSmartApp;
import com.lordevex.mobile.PullAllService;
import com.lordevex.mobile.R;
import com.lordevex.mobile.ToggleFlag;
import com.lordevex.mobile.component.WaxHub;

import logging.core.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity that handles Deleting Hub
 */
public class WaitForDeleteHubActivity extends HockeyActivity {
    /**
     * This value is both the total time and the tick interval, and onTick is empty, so only
     * onFinish matters.
     */
    int timeoutMillis = 60 * 1000;
    boolean isDeleting = false;
    /**
     * Field initializers run in order, so timeoutMillis must stay declared above this timer;
     * declared below it, the timer would be built with 0.
     */
    CountDownTimer timeoutTimer = new CountDownTimer(timeoutMillis, timeoutMillis) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            // Hides the spinner and message so that only the dialog remains.
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.spinner);
            TextView textView = (TextView) findViewById(R.id.just_a_moment);
            progressBar.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);

            Logger.log("Delete Sensor time out!");
            new AlertDialog.Builder(WaitForDeleteHubActivity.this)
                    .setTitle("Deleting hub timed out")
                    .setMessage("Check your data connection and try again.")
                    .setCancelable(false)
                    .setIcon(null)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent();
                            // -999 is the result code the caller gets on timeout; success returns
                            // RESULT_OK.
                            setResult(-999, i);
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    };

    /**
     * Back is ignored, so the screen closes only on success or through the timeout dialog.
     */
    public void onBackPressed() {
        // do nothing.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_for_delete_hub);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Cancel followed by start gives a fresh 60 seconds on every resume; onPause cancels, so
        // time spent paused does not count.
        timeoutTimer.cancel();
        timeoutTimer.start();

        LeakSmartApp.getBus().register(this);
        Intent i = new Intent(this, PullAllService.class);
        i.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_START);
        AppSession session = AppSession.getInstance();
        WaxHub hub = session.selectedHub;
        // A null selectedHub means the hubs were reloaded without it while paused: it is deleted.
        if (hub == null) {
            setResult(RESULT_OK, new Intent());
            finish();
            return;
        }
        // The hub's device rid is the id deleted.
        String id = hub.getDevice().getRid();

        // The delete is sent again on each resume. Success only starts a reload; a failure is left
        // to the timeout.
        ServiceGenerator.getRestService().deleteDevice(id, new Callback<Response>() {
            @Override
            public void success(Response o, Response response) {
                // Starts the hub reload that the null-selectedHub check in the poll handler relies
                // on.
                HubLoadTask task = new HubLoadTask(getApplicationContext());
                TaskExecutor.runTask(task);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        // Poll events from this service drive onPullAllDoneEvent.
        startService(i);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here keeps the timeout dialog from appearing while the screen is not in
        // front.
        timeoutTimer.cancel();
        LeakSmartApp.getBus().unregister(this);
        Intent i = new Intent(this, PullAllService.class);
        i.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_STOP);
        startService(i);
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onPullAllDoneEvent(ToggleFlag flag) {
        if (!flag.enabled) {
            return;
        }

        AppSession session = AppSession.getInstance();
        // A null selectedHub is the only success signal this screen checks.
        if (session.selectedHub == null) {
            Logger.log("Successfully deleted the Hub");
            Intent i = new Intent();
            setResult(RESULT_OK, i);
            finish();
        }
        else {
            // try again in 4 seconds, without holding up the main thread
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HubLoadTask task = new HubLoadTask(getApplicationContext());
                    TaskExecutor.runTask(task);
                }
            }, 4 * 1000);
        }
    }
}
