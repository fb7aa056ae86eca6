/*
 * Secondary screen that keeps the base toolbar and drawer but shows an up arrow in place of the
 * drawer icon.
 */
package com.evdelia.library.app;

import android.os.Bundle;

import com.evdelia.library.drawer.NavigationDrawer;

public class SubBaseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // turn off the drawer indicator
        NavigationDrawer drawer = navigationDrawer;
        // Must come after super.onCreate, which creates the toggle that is changed here.
        if (drawer.drawerToggle != null) {
            drawer.drawerToggle.setDrawerIndicatorEnabled(false);
        }

        //set to support ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
