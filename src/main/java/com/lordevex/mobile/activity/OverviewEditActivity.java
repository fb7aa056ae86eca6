package com.lordevex.mobile.activity;

import android.os.Bundle;

import com.lordevex.mobile.R;
import com.lordevex.mobile.fragment.OverviewEditFragment;

public class OverviewEditActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the restored fragment keeps the container, with its saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new OverviewEditFragment())
                    .commit();
        }
    }

}
