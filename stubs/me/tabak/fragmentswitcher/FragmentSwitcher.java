/*
 * Stand-in for the FragmentSwitcher library (me.tabak.fragmentswitcher), which no registry here
 * serves: only what the app calls. The switcher shows one page of its adapter at a time; the
 * pages are attached and detached through the support library's FragmentPagerAdapter.
 */
package me.tabak.fragmentswitcher;

import android.content.Context;
import android.widget.FrameLayout;

public class FragmentSwitcher extends FrameLayout {

    private FragmentArrayPagerAdapter<?> adapter;
    private Object currentPage;
    private int currentItem = -1;

    public FragmentSwitcher(Context context) {
        super(context);
    }

    public void setAdapter(FragmentArrayPagerAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (item == currentItem) {
            return;
        }
        adapter.startUpdate(this);
        if (currentPage != null) {
            adapter.destroyItem(this, currentItem, currentPage);
        }
        currentPage = adapter.instantiateItem(this, item);
        adapter.setPrimaryItem(this, item, currentPage);
        adapter.finishUpdate(this);
        currentItem = item;
    }
}
