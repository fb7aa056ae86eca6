/*
 * Adds no state; the HeaderItem class itself tags the wrapped value.
 */
package com.lordevex.mobile.adapter.item;

public final class HeaderItem<T> extends ListItem<T> {
    public HeaderItem(T value) {
        super(value);
    }
}
