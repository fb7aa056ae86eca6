/*
 * Base for the single-fragment screens. It sets a layout with a toolbar and a container, makes the
 * toolbar the action bar, and treats its navigation button as Up. Subclasses call super.onCreate
 * first, then put their fragment in R.id.container.
 */
package com.lordevex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evdelia.library.app.HockeyActivity;
import com.lordevex.mobile.R;

public class BasicActivity extends HockeyActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_basic);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is null when no parent activity is declared, and in that case the
                    // button acts as Back.
                    Intent upIntent = NavUtils.getParentActivityIntent(BasicActivity.this);
                    if (upIntent != null) {
                        // True when this screen runs in a task other than its parent's, so a fresh
                        // back stack ending in the parent is built.
                        if (NavUtils.shouldUpRecreateTask(BasicActivity.this, upIntent)) {
                            TaskStackBuilder.create(BasicActivity.this)
                                    .addNextIntentWithParentStack(upIntent)
                                    .startActivities();
                        } else {
                            // CLEAR_TOP brings back the existing parent instance and closes the
                            // screens above it.
                            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            NavUtils.navigateUpTo(BasicActivity.this, upIntent);
                        }
                    } else {
                        onBackPressed();
                    }
                }
            });
        }

        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
