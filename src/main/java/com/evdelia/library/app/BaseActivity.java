/*
 * Base screen that lays out a toolbar and a navigation drawer, wires the drawer fragment to them,
 * and keeps the screen title across restarts. onCreate must run first, because the other methods
 * use the toolbar, drawer and bus it sets. The Otto bus is registered on resume and unregistered
 * on pause, so subscriber methods in subclasses get events only while the screen is in the
 * foreground. The back key and the home button close or toggle the drawer before any default
 * handling. The drawer callbacks are empty hooks for subclasses to override.
 */
package com.evdelia.library.app;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evdelia.library.drawer.DrawerCallbacks;
import com.evdelia.library.drawer.NavigationDrawer;
import com.evdelia.library.drawer.NavigationDrawerToggle;
import com.evdelia.library.drawer.SyncStateRunnable;
import com.evdelia.library.drawer.UpNavigationListener;
import com.squareup.otto.Bus;
import com.lordevex.mobile.LeakSmartApp;
import com.lordevex.mobile.R;

public abstract class BaseActivity extends HockeyActivity implements DrawerCallbacks {

    /**
     * Set at the end of onCreate and visible to subclasses.
     */
    protected Bus bus;

    // UIs
    private DrawerLayout mDrawerLayout;
    public NavigationDrawer navigationDrawer;
    private Toolbar toolbar;
    /**
     * Last title applied; it is saved under the key mTitle and read back in onCreate.
     */
    public CharSequence title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The toolbar becomes the action bar only when the layout contains one.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        navigationDrawer = (NavigationDrawer)getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // hook the drawer up to this activity's layout and toolbar
        NavigationDrawer drawer = navigationDrawer;
        drawer.drawerView = drawer.getActivity().findViewById(R.id.navigation_drawer);
        drawer.drawerLayout = mDrawerLayout;
        drawer.toolbar = toolbar;
        drawer.drawerToggle = new NavigationDrawerToggle(drawer, drawer.getActivity(), drawer.drawerLayout, toolbar);
        drawer.drawerToggle.setDrawerIndicatorEnabled(true);
        // View.post queues the runnable on the UI thread, so it runs after onCreate returns, not
        // during the wiring here.
        drawer.drawerLayout.post(new SyncStateRunnable(drawer));
        drawer.drawerLayout.setDrawerListener(drawer.drawerToggle);
        drawer.drawerToggle.setToolbarNavigationClickListener(new UpNavigationListener(drawer));
        drawer.callbacks.onDrawerAttached(drawer);
        drawer.selectItem(drawer.selectedPosition, false);

        // A fresh start takes the title from the toolbar. A restore reads the saved mTitle value
        // and falls back to the toolbar title if the key is absent.
        if(savedInstanceState == null) {
            title = toolbar.getTitle();
        }else {
            title = savedInstanceState.getCharSequence("mTitle", toolbar.getTitle());
        }

        bus = LeakSmartApp.bus();
    }

    @Override
    public void onResume() {
        // Registration here and unregistration in onPause stay paired, since Otto rejects
        // unregistering an object that is not registered.
        bus.register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    public final void refreshTitle() {
        if(title != null) {
            applyTitle(title.toString());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("mTitle", title.toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open, the global menu is not inflated, so its items stay hidden.
        if(navigationDrawer.isDrawerOpen()) {
            return super.onCreateOptionsMenu(menu);
        }else {
            getMenuInflater().inflate(R.menu.global, menu);
            refreshTitle();
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            // The home button toggles the drawer instead of navigating up.
            case android.R.id.home:{
                navigationDrawer.toggleDrawer();
                return true;
            }
            default:{
                return super.onOptionsItemSelected(item);
            }
        }
    }

    public final void applyTitle(String title) {
        // Storing the title as well lets refreshTitle and onSaveInstanceState use the latest
        // value.
        this.title = title;
        toolbar.setTitle(title);
    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerAttached(NavigationDrawer drawer) {

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a press with the drawer closed leaves the screen.
        if (navigationDrawer.isDrawerOpen()) {
            navigationDrawer.toggleDrawer();
        } else {
            super.onBackPressed();
        }
    }

}
