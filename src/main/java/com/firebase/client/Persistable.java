package com.firebase.client;

/**
 * Marker interface.
 */
public interface Persistable {

}
