/*
 * Main screen: a FragmentSwitcher with four pages (home, event log, alert config and settings),
 * driven by the navigation drawer. onDrawerAttached builds one drawer row per page, and selecting
 * row i sets the title and shows page i, so the row order must match the order pages are added to
 * the adapter. The initialized flag is saved across recreation, so the home row is selected only
 * on first creation. Back closes an open drawer first, then returns to the home page, and only
 * then leaves.
 */
package com.lordevex.mobile.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evdelia.library.AppSession;
import com.evdelia.library.app.BaseActivity;
import com.evdelia.library.drawer.DrawerItem;
import com.evdelia.library.drawer.DrawerItemListener;
import com.evdelia.library.drawer.NavigationDrawer;
import com.lordevex.mobile.R;
import com.lordevex.mobile.fragment.AlertConfigFragment;
import com.lordevex.mobile.fragment.EventLogFragment;
import com.lordevex.mobile.fragment.HomeFragment;
import com.lordevex.mobile.fragment.SettingsFragment;

import me.tabak.fragmentswitcher.FragmentArrayPagerAdapter;
import me.tabak.fragmentswitcher.FragmentSwitcher;

public class MainBaseActivity extends BaseActivity {

    /**
     * Read by the drawer row listeners and by onBackPressed. Position 0 is the home page.
     */
    FragmentSwitcher switcher;
    /**
     * True once row 0 has been selected. It is restored from the saved bundle, so recreation keeps
     * the current page instead of jumping back home.
     */
    private boolean initialized = false;

    private AppSession session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = AppSession.getInstance();

        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        switcher = new FragmentSwitcher(this);
        // Giving the switcher an id lets its state be saved and restored with the view hierarchy.
        switcher.setId(R.id.fragment_switcher);
        container.addView(switcher, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        final FragmentArrayPagerAdapter adapter = new FragmentArrayPagerAdapter<>(getSupportFragmentManager());
        // Adapter positions 0 to 3 follow this order, and the rows in onDrawerAttached use the
        // same order.
        adapter.add(new HomeFragment());
        adapter.add(new EventLogFragment());
        adapter.add(new AlertConfigFragment());
        adapter.add(new SettingsFragment());

        switcher.setAdapter(adapter);

        if (savedInstanceState != null) {
            initialized = savedInstanceState.getBoolean("isCreated", false);
        }
        if (!initialized) {
            navigationDrawer.selectItem(0, true);
            initialized = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isCreated", initialized);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        refreshTitle();
    }

    @Override
    public final void onDrawerAttached(NavigationDrawer drawer) {
        // Each entry is {title string, icon drawable}, and entry i opens page i.
        int[][] menuItems = {
                {R.string.action_home, R.drawable.ic_home},
                {R.string.action_events, R.drawable.ic_settings},
                {R.string.action_alerts, R.drawable.ic_alert},
                {R.string.action_settings, R.drawable.ic_settings},
        };

        DrawerItem item;

        for (int i = 0; i < menuItems.length; i++) {
            int titleId = menuItems[i][0];
            int iconId = menuItems[i][1];

            // Copied into a final local so each anonymous listener captures its own row index
            // rather than the loop variable.
            final int index = i;
            item = new DrawerItem(drawer.getActivity(),
                    DrawerItem.ItemType.NAVIGATION,
                    new DrawerItemListener() {
                        @Override
                        public void onDrawerItemSelected(DrawerItem item) {
                            applyTitle(item.label);
                            switcher.setCurrentItem(index);
                        }
                    });
            item.listener = drawer;
            item.label = getString(titleId);
            item.titleView.setText(item.label);
            Drawable icon = ContextCompat.getDrawable(this, iconId);
            item.icon.setImageDrawable(icon);
            // Clears any tint so the drawable shows its own colors.
            item.icon.setColorFilter(null);
            // A missing drawable hides the icon view entirely rather than leaving an empty slot.
            item.icon.setVisibility(icon == null ? View.GONE : View.VISIBLE);

            // 48dp rows scaled by the drawer's screen density
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (48.0F * drawer.density));

            // The row is registered in the drawer's item list and added to its layout, both in
            // loop order.
            drawer.items.add(item);
            drawer.sectionsLayout.addView(item.view, params);
        }
    }

    @Override
    public void onBackPressed() {
        // Back order: close an open drawer; else return from any other page to home; else fall
        // through to the superclass handling.
        if (navigationDrawer.isDrawerOpen()) {
            navigationDrawer.toggleDrawer();
        } else if (switcher.getCurrentItem() != 0) {
            navigationDrawer.selectItem(0, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every menu item is hidden while the drawer is open and shown again the next time the
        // menu is prepared with the drawer closed.
        boolean visible = !navigationDrawer.isDrawerOpen();

        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

}
