/*
 * String store keyed by namespace and key; putString returns its outcome as a boolean.
 */
package com.firebase.client;

public interface StringStore {

    public boolean putString(final String namespace, final String key, final String value);
    public String getString(final String namespace, final String key);
    public boolean contains(final String namespace, final String key);

}
