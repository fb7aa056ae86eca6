/*
 * Stand-in for the FragmentSwitcher library's list adapter (me.tabak.fragmentswitcher): the pages
 * in the order they were added, on the support library's FragmentPagerAdapter.
 */
package me.tabak.fragmentswitcher;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentArrayPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private final List<T> pages = new ArrayList<>();

    public FragmentArrayPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void add(T page) {
        pages.add(page);
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
