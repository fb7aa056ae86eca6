/*
 * Handles a click on the up control by going to the activity's declared parent. When
 * shouldUpRecreateTask says the parent belongs to another task, it builds a fresh back stack; when
 * no parent is declared, it toggles the drawer.
 */
package com.evdelia.library.drawer;

import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;

public final class UpNavigationListener implements View.OnClickListener {

    final NavigationDrawer drawer;

    public UpNavigationListener(NavigationDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onClick(View v) {
        Intent upIntent = NavUtils.getParentActivityIntent(drawer.getActivity());
        if (upIntent != null) {
            if(NavUtils.shouldUpRecreateTask(drawer.getActivity(), upIntent)) {
                TaskStackBuilder.create(drawer.getActivity())
                        .addNextIntentWithParentStack(upIntent).startActivities();
            } else {
                // Clears the activities above an existing parent instance so that navigating up
                // returns to that instance.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(drawer.getActivity(), upIntent);
            }

        } else {
            // assume it's not part of an app hierarchy and toggle the drawer
            drawer.toggleDrawer();
        }
    }
}
