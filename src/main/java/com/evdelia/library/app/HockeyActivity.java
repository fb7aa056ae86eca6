/*
 * Registers the HockeyApp crash manager each time a subclassed screen resumes, using the app id
 * from string resources.
 */
package com.evdelia.library.app;

import android.support.v7.app.AppCompatActivity;

import com.lordevex.mobile.R;

import net.hockeyapp.android.CrashManager;

public class HockeyActivity extends AppCompatActivity {

    @Override
    public void onResume() {
        super.onResume();
        if(!"normal".equals("uitest")){
            CrashManager.register(this, getResources().getString(R.string.hockey_app_id));
        }
    }

}
