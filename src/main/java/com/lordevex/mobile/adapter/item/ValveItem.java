/*
 * Adds no state; OverviewEditAdapter gives this class view type 0.
 */
package com.lordevex.mobile.adapter.item;

public final class ValveItem<T> extends ListItem<T> {
    public ValveItem(T value) {
        super(value);
    }
}
