/*
 * Base wrapper holding one public, mutable value; subclasses tag the row kind.
 */
package com.lordevex.mobile.adapter.item;

public abstract class ListItem<T> {
    public T value;

    public ListItem(T value) {
        this.value = value;
    }
}
