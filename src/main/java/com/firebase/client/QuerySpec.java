/*
 * Pairs a snapshot holder with a path. The public constructor wraps a node and places it at the
 * path built from an empty string.
 */
package com.firebase.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.firebase.client.core.Path;
import com.firebase.client.core.SnapshotHolder;
import com.firebase.client.snapshot.Node;

/**
 * Pairs a snapshot holder with a path.
 */
public final class QuerySpec {
    private final static ObjectMapper mapper = new ObjectMapper();
    private SnapshotHolder node;
    private Path path;

    public QuerySpec(Node snapshot) {
        this(new SnapshotHolder(snapshot), new Path(""));
    }

    private QuerySpec(SnapshotHolder snapshot, Path path) {
        this.node = snapshot;
        this.path = path;
    }

    @Override
    public final boolean equals(Object o) {
        // Two specs are equal only when both the holder and the path compare equal; the casts
        // follow the instanceof check.
        return o instanceof QuerySpec && this.node.equals(((QuerySpec)o).node) && this.path.equals(((QuerySpec)o).path);
    }
}
