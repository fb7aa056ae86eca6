/*
 * Converts a caller-supplied priority into a PriorityNode. Null gives the shared NONE, and
 * strings, numbers and maps give a node whose own priority is NONE. Any other type, such as a
 * boolean, throws FirebaseException.
 */
package com.firebase.client.snapshot;

import com.firebase.client.FirebaseException;

/**
 * Turns a priority given as a plain value into a priority node.
 */
public final class PriorityUtilities {

    /** The empty priority. */
    static final PriorityNode NONE = new PriorityNode(null, null);

    private PriorityUtilities() {
    }

    public static PriorityNode parsePriority(Object value) {
        if (value == null) {
            return NONE;
        }
        if (value instanceof String || value instanceof Number || value instanceof java.util.Map) {
            return new PriorityNode(value, NONE);
        }
        throw new FirebaseException("Invalid priority: " + value);
    }
}
