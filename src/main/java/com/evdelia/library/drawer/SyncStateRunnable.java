/*
 * Resyncs the drawer toggle's indicator when run; the drawer's toggle must be set by then.
 */
package com.evdelia.library.drawer;

public final class SyncStateRunnable implements Runnable {

    final NavigationDrawer drawer;

    public SyncStateRunnable(NavigationDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void run() {
        drawer.drawerToggle.syncState();
    }
}
