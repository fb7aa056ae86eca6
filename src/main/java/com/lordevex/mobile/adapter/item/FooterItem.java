/*
 * Adds no state; the FooterItem class itself tags the wrapped value.
 */
package com.lordevex.mobile.adapter.item;

public final class FooterItem<T> extends ListItem<T> {
    public FooterItem(T value) {
        super(value);
    }
}
