package com.evdelia.library.drawer;

import android.view.View;

/**
 * Callbacks interface that all activities using this fragment must implement.
 */
public interface DrawerCallbacks {
    /**
     *
     * @param view the drawer being opened
     */
    void onDrawerOpened(View view);

    /**
     *
     * @param view the drawer being closed
     */
    void onDrawerClosed(View view);

    /**
     * Receives the drawer fragment this activity hosts.
     */
    void onDrawerAttached(NavigationDrawer drawer);
}
