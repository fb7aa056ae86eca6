/*
 * Reacts to drawer open, close and slide events for a NavigationDrawer, reading and writing its
 * toolbar, items, pendingItem and callbacks directly. Sliding darkens the toolbar, opening
 * refreshes each row's badge from its provider, and closing dispatches the row left pending.
 * Opening and closing then notify the host activity and rebuild the options menu.
 */
package com.evdelia.library.drawer;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lordevex.mobile.R;

public final class NavigationDrawerToggle extends ActionBarDrawerToggle {

    final NavigationDrawer drawer;

    public NavigationDrawerToggle(NavigationDrawer drawer,
                                  Activity activity,
                                  DrawerLayout drawerLayout,
                                  Toolbar toolbar) {
        super(activity, drawerLayout, toolbar, 0, 0);
        this.drawer = drawer;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);

        int dominateColor = drawer.getResources().getColor(R.color.dominate_theme);
        int red = Color.red(dominateColor);
        int green = Color.green(dominateColor);
        int blue = Color.blue(dominateColor);
        // Each channel drops by up to 50 as slideOffset runs from 0 to 1, floored at 0; for
        // example, at offset 0.8 a channel of 200 becomes 160 and one of 30 becomes 0.
        red = (red - (50 * slideOffset) < 0)
                ? 0 : (int) (red - (50 * slideOffset));
        green = (green - (50 * slideOffset) < 0)
                ? 0 : (int) (green - (50 * slideOffset));
        blue = (blue - (50 * slideOffset) < 0)
                ? 0 : (int) (blue - (50 * slideOffset));
        drawer.toolbar.setBackgroundColor(Color.rgb(red, green, blue));
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (drawer.pendingItem != null) {
            // Cleared after dispatching so a later close does not repeat the click.
            drawer.pendingItem.dispatchClick();
            drawer.pendingItem = null;
        }
        drawer.callbacks.onDrawerClosed(drawerView);
        drawer.getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);

        for (DrawerItem item : drawer.items) {
            // Rows without a provider are left as they were.
            if (item.badgeProvider != null) {
                int count = item.badgeProvider.getBadgeCount();
                if (count != 0) {
                    // Counts up to 9 show as digits, and 10 or more show as N.
                    String countStr = (count < 10) ? String.valueOf(count) : "N";
                    item.badgeView.setText(countStr);
                    item.badgeView.setVisibility(View.VISIBLE);
                } else {
                    item.badgeView.setVisibility(View.GONE);
                }

                item.badgeCount = count;
            }
        }

        drawer.callbacks.onDrawerOpened(drawerView);
        drawer.getActivity().supportInvalidateOptionsMenu();
    }
}
