/*
 * Adds no state; OverviewEditAdapter gives this class view type 1.
 */
package com.lordevex.mobile.adapter.item;

public final class SensorItem<T> extends ListItem<T> {
    public SensorItem(T value) {
        super(value);
    }
}
