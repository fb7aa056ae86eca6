/*
 * Hosts the hub-adding screen by placing an AddHubFragment in the container of the toolbar layout
 * set up by BasicActivity.
 */
package com.lordevex.mobile.activity;

import android.os.Bundle;

import com.lordevex.mobile.R;
import com.lordevex.mobile.fragment.AddHubFragment;

public class AddHubActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelled is the starting result, so the caller gets RESULT_CANCELED unless another
        // result is set later.
        setResult(RESULT_CANCELED);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new AddHubFragment())
                .commit();
    }
}
