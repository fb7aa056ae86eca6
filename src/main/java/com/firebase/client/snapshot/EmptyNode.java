/*
 * Supplies the single shared empty node, a ChildrenNode with no children and the empty priority;
 * empty() and getInstance() return the same object, so identity tests against it hold.
 */
package com.firebase.client.snapshot;

import java.util.TreeMap;

/**
 * The node with no value and no children.
 */
public final class EmptyNode extends ChildrenNode {

    private static final EmptyNode INSTANCE = new EmptyNode();

    private EmptyNode() {
        super(new TreeMap<ChildKey, Node>(), PriorityUtilities.NONE);
    }

    public static EmptyNode getInstance() {
        return INSTANCE;
    }

    public static EmptyNode empty() {
        return INSTANCE;
    }
}
