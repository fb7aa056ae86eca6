/*
 * Holds a replaceable Node reference: reads go through getChild, and writes swap in whatever
 * updateChild returns, so anyone sharing the holder sees later writes.
 */
package com.firebase.client.core;

import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.Node;

public final class SnapshotHolder {
    public Node snapshot;

    SnapshotHolder() {
        this.snapshot = EmptyNode.empty();
    }

    public SnapshotHolder(Node snapshot) {
        this.snapshot = snapshot;
    }

    public final Node nodeAt(Path path) {
        return this.snapshot.getChild(path);
    }

    public final void setNodeAt(Path path, Node node) {
        this.snapshot = this.snapshot.updateChild(path, node);
    }

}
