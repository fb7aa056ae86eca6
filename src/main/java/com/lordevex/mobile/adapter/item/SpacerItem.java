/*
 * Adds no state; the SpacerItem class itself tags the wrapped value.
 */
package com.lordevex.mobile.adapter.item;

public final class SpacerItem<T> extends ListItem<T> {
    public SpacerItem(T value) {
        super(value);
    }
}
