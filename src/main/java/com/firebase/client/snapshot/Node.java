/*
 * Defines the operations every data node offers: reading and replacing its priority, reading or
 * replacing children one key or one path at a time, and exporting values. The implementations
 * shown return new nodes from updates, and an empty node rather than null for a missing child.
 */
package com.firebase.client.snapshot;

import com.firebase.client.core.Path;

/**
 * An immutable snapshot of data: a leaf value or children, each with a priority. Updates return
 * new nodes.
 */
public interface Node {

    boolean isLeafNode();

    boolean isEmpty();

    Index getPriority();

    Node updatePriority(Index priority);

    Node getImmediateChild(ChildKey key);

    Node updateImmediateChild(ChildKey key, Node child);

    Node getChild(Path path);

    Node updateChild(Path path, Node child);

    /** The plain value: a leaf's value, or a map of the children's values. */
    Object getValue();

    /** With export format, priorities are kept under ".priority" and leaf values under ".value". */
    Object getValue(boolean exportFormat);

    /** The leaf value as stored, server-value placeholders included. */
    Object getRawValue();

    /** The key of the child that comes before the given one, or null when it comes first. */
    ChildKey getPredecessorChildKey(ChildKey key, Node child);
}
