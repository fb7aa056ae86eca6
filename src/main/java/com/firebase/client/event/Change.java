package com.firebase.client.event;

import com.firebase.client.core.EventTypes;
import com.firebase.client.snapshot.ChildKey;
import com.firebase.client.snapshot.Node;

public final class Change {

    EventTypes.EventType type;

    ChildKey childKey;
    /**
     * This is set only by the four-argument constructor. FilteredView fills it with the
     * predecessor key from the final view snapshot.
     */
    private ChildKey prevChildKey;

    // For VALUE this is the new value, for CHILD_ADDED and CHILD_CHANGED this is the changed child, and for
    // CHILD_REMOVED this is the prevValue
    public Node node;

    /**
     * childKey stays null. FilteredView uses this form for VALUE changes.
     */
    public Change(EventTypes.EventType type, Node node) {
        this.type = type;
        this.node = node;
    }

    public Change(EventTypes.EventType type, Node node, ChildKey childKey) {
        this.type = type;
        this.node = node;
        this.childKey = childKey;
        this.prevChildKey = null;
    }

    public Change(EventTypes.EventType type, Node node, ChildKey childKey, ChildKey prevChildKey) {
        this.type = type;
        this.node = node;
        this.childKey = childKey;
        this.prevChildKey = prevChildKey;
    }

    @Override
    public final String toString() {
        // Leaves out node and prevChildKey.
        return "Change: " + type + " " + childKey;
    }
}
