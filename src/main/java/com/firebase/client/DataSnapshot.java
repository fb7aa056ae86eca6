/*
 * Wraps one Node; getValue returns whatever that node's getValue gives.
 */
package com.firebase.client;

import com.firebase.client.snapshot.Node;

/**
 * The data at one location, as handed to a snapshot listener.
 */
public final class DataSnapshot {

    private final Node node;

    public DataSnapshot(Node node) {
        this.node = node;
    }

    public Object getValue() {
        return node.getValue();
    }
}
