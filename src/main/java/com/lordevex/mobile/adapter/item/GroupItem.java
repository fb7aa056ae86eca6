/*
 * Adds no state; the GroupItem class itself tags the wrapped value.
 */
package com.lordevex.mobile.adapter.item;

public final class GroupItem<T> extends ListItem<T> {
    public GroupItem(T value) {
        super(value);
    }
}
