/*
 * Represents a leaf value that also serves as a priority, since priorities are themselves nodes.
 * compareTo gives the order of none, then numbers, then strings, that is used when sorting
 * children. Child updates turn the leaf into a ChildrenNode that keeps the leaf's priority but not
 * its value.
 */
package com.firebase.client.snapshot;

import com.firebase.client.core.Path;

import java.util.HashMap;
import java.util.Map;

/**
 * A leaf: one value (a string, number, boolean, or a server-value placeholder map) with a
 * priority. With no value it is the empty priority.
 */
public final class PriorityNode implements Index {

    private final Object value;
    private final Index priority;

    public PriorityNode(Object value, Index priority) {
        this.value = value;
        this.priority = priority;
    }

    @Override
    public boolean isLeafNode() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return value == null;
    }

    @Override
    public Index getPriority() {
        // A null priority reads as NONE, which is how NONE, itself built with a null priority,
        // reports itself as its own priority.
        return priority == null ? PriorityUtilities.NONE : priority;
    }

    @Override
    public Node updatePriority(Index priority) {
        return new PriorityNode(value, priority);
    }

    @Override
    public Node getImmediateChild(ChildKey key) {
        return EmptyNode.empty();
    }

    @Override
    public Node updateImmediateChild(ChildKey key, Node child) {
        // An empty child leaves the leaf unchanged; otherwise the value is discarded, so leaf 5
        // with priority p given key a set to x becomes {a: x} with priority p.
        return child.isEmpty() ? this : EmptyNode.empty().updateImmediateChild(key, child).updatePriority(getPriority());
    }

    @Override
    public Node getChild(Path path) {
        return path.isEmpty() ? this : EmptyNode.empty();
    }

    @Override
    public Node updateChild(Path path, Node child) {
        if (path.isEmpty()) {
            return child;
        }
        // The tail of the path is built on an empty node and then attached under the first key.
        return updateImmediateChild(ChildKey.fromString(path.getFront()),
                EmptyNode.empty().updateChild(path.popFront(), child));
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Object getValue(boolean exportFormat) {
        // With export format and a priority, 5 with priority 1 exports as {.value: 5, .priority:
        // 1}; otherwise the bare value comes back.
        if (exportFormat && !getPriority().isEmpty()) {
            Map<String, Object> exported = new HashMap<String, Object>();
            exported.put(".value", value);
            exported.put(".priority", getPriority().getValue());
            return exported;
        }
        return value;
    }

    @Override
    public Object getRawValue() {
        return value;
    }

    @Override
    public ChildKey getPredecessorChildKey(ChildKey key, Node child) {
        return null;
    }

    private int rank() {
        // Rank 0 for no value, 1 for numbers and 2 for everything else, which then compares by
        // toString.
        return value == null ? 0 : value instanceof Number ? 1 : 2;
    }

    @Override
    public int compareTo(Index other) {
        PriorityNode that = (PriorityNode) other;
        if (rank() != that.rank()) {
            // Different ranks decide alone, so any number precedes any string.
            return rank() - that.rank();
        } else if (rank() == 1) {
            // Numbers compare as doubles, so 2 and 2.0 are equal here.
            return Double.compare(((Number) value).doubleValue(), ((Number) that.value).doubleValue());
        } else if (rank() == 2) {
            return value.toString().compareTo(that.value.toString());
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PriorityNode)) {
            return false;
        }
        PriorityNode that = (PriorityNode) o;
        Index mine = getPriority();
        Index theirs = that.getPriority();
        // NONE's priority is NONE itself; skipping equals when a priority is its own node keeps
        // the comparison from recursing without end.
        boolean samePriority = mine == theirs || mine != this && theirs != that && mine.equals(theirs);
        return (value == null ? that.value == null : value.equals(that.value)) && samePriority;
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
