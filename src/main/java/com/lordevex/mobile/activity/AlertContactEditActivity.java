/*
 * Opens the contact editor and passes the contact position from the launching intent to
 * EditContactFragment as its argument.
 */
package com.lordevex.mobile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lordevex.mobile.R;
import com.lordevex.mobile.fragment.EditContactFragment;

public class AlertContactEditActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is -1 when the intent carries no position, and the fragment receives that value
        // unchanged.
        int alertContactPosition = getIntent().getIntExtra("alert_contact_position", -1);

        Bundle b = new Bundle();
        b.putInt("alert_contact_position", alertContactPosition);

        Fragment fragment = new EditContactFragment();
        fragment.setArguments(b);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

}
