/*
 * Receives the drawer row whose click or selection is being reported.
 */
package com.evdelia.library.drawer;

public interface DrawerItemListener {
	void onDrawerItemSelected(DrawerItem item);
}
