/*
 * Shows EventLogFragment inside the toolbar and container layout that BasicActivity sets up.
 */
package com.lordevex.mobile.activity;

import android.os.Bundle;

import com.lordevex.mobile.R;
import com.lordevex.mobile.fragment.EventLogFragment;

public class EventLogActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new EventLogFragment())
                .commit();
    }

}
