/*
 * Hosts the drawer's rows in a fragment, highlights the chosen navigation row while clearing the
 * rest, and keeps its index across recreation through the saved state. The host activity must
 * implement DrawerCallbacks. The drawer layout, view, toolbar and toggle are public fields this
 * class only reads, and its uses check drawerLayout or drawerToggle for null first. A reported row
 * click closes the drawer and parks the row in pendingItem for NavigationDrawerToggle to dispatch
 * after closing; with no drawer layout the row is dispatched at once.
 */
package com.evdelia.library.drawer;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.otto.Bus;
import com.lordevex.mobile.LeakSmartApp;
import com.lordevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawer extends Fragment implements DrawerItemListener {
	
	public LinearLayout sectionsLayout;
	public List<DrawerItem> items;
	protected Bus bus;

	public View drawerView;
	public DrawerLayout drawerLayout;
	public Toolbar toolbar;
	public ActionBarDrawerToggle drawerToggle;
	public DrawerCallbacks callbacks;
	/**
	 * Index into items of the chosen navigation row, or -1 before any choice; it is saved and
	 * restored with the instance state.
	 */
	public int selectedPosition = -1;
	public float density;
	/**
	 * Holds the clicked row until the toggle's onDrawerClosed dispatches and clears it.
	 */
	DrawerItem pendingItem;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a clearer message when the host activity does not implement
            // DrawerCallbacks.
            callbacks = (DrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement DrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus = LeakSmartApp.bus();
		items = new ArrayList<DrawerItem>();

		density = getResources().getDisplayMetrics().density;

        if (savedInstanceState != null) {
            // Only the index comes back; no row is highlighted from it here.
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
		
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		sectionsLayout = (LinearLayout) view.findViewById(R.id.sections);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

	}

	public final boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}

	public final void toggleDrawer() {
		if(drawerLayout != null) {
			if(isDrawerOpen()) {
				drawerLayout.closeDrawer(drawerView);
			} else {
				drawerLayout.openDrawer(drawerView);
			}
		}
	}

	public final void selectItem(int position, boolean dispatchClick) {
		// Out-of-range positions are ignored; for example, with 3 rows only 0 to 2 have any
		// effect.
		if(!items.isEmpty() && position >= 0 && position < items.size()) {
			DrawerItem item = items.get(position);
			// Function rows never take the highlight or change selectedPosition, but are still
			// dispatched when asked.
			if(DrawerItem.ItemType.NAVIGATION.equals(item.type)) {
				selectedPosition = position;
				for (DrawerItem drawerItem : items) {
					if(!drawerItem.equals(item)) {
						drawerItem.deactivate();
					}
				}
				item.activate();
			}

			if(dispatchClick) {
				item.dispatchClick();
			}
		}

	}

	@Override
	public void onResume() {
		bus.register(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		bus.unregister(this);
	}

	// CONSTANTS
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

		if(drawerToggle != null) {
			// reload the up indicator unless one was set explicitly, then resync
			drawerToggle.onConfigurationChanged(newConfig);
		}
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The global menu and the app title show only while the drawer is open; the toggle
        // invalidates the menu on open and close so this runs again.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
			toolbar.setTitle(R.string.app_name);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null) {
			// The home press is consumed only while the drawer indicator is enabled; otherwise
			// normal handling applies.
			if (drawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
			return super.onOptionsItemSelected(item);
		} else {
			return super.onOptionsItemSelected(item);
		}
    }

	@Override
	public void onDrawerItemSelected(DrawerItem selectedItem) {
		// A navigation row sets its own selected flag in onClick before reporting, so its index
		// becomes the chosen position; otherwise the old position stays.
		if(selectedItem.selected) {
			selectedPosition = items.indexOf(selectedItem);
		}

		if(DrawerItem.ItemType.NAVIGATION.equals(selectedItem.type)) {
			// deactivate any other selected items
			for (DrawerItem item : items) {
				if(!item.equals(selectedItem)) {
					item.deactivate();
				}
			}
		}

		// if nav drawer, close it, otherwise send it along
		if(drawerLayout != null) {
			// Dispatch waits for the close animation, so the row's action runs after the drawer is
			// out of the way.
			pendingItem = selectedItem;
			drawerLayout.closeDrawer(drawerView);
		} else {
			selectedItem.dispatchClick();
		}
	}

}
