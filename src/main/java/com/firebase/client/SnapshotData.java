package com.firebase.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.snapshot.Node;

/**
 * Holds a node together with the Firebase reference it belongs to.
 */
public final class SnapshotData {
    /**
     * Access to a mapper
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * The node of the object
     */
    public Node node;
    /**
     * The reference to the snapshot
     */
    public Firebase query;

    /**
     * Creates the snapshot data
     *
     * @param query The reference
     * @param node  The node
     */
    public SnapshotData(Firebase query, Node node) {
        // Both values are stored as given, without null checks. The fields are public and can be
        // reassigned later.
        this.node = node;
        this.query = query;
    }
}
