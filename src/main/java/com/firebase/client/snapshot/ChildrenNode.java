/*
 * Holds an immutable set of named child nodes plus a priority, answering reads and returning new
 * nodes on every update. Children are stored in a TreeMap by key, but every ordered walk
 * (iteration, forEachChild, iterateChildren, first and last key, predecessor) sorts a copy by
 * priority, then key, through PathComparator. Updates copy the map, drop empty children and
 * collapse to the shared EmptyNode when nothing is left.
 */
package com.firebase.client.snapshot;

import com.firebase.client.core.Path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A node with children, iterated in order of priority, then key.
 */
public class ChildrenNode implements Node, Iterable<Map.Entry<ChildKey, Node>> {

    public interface ChildVisitor {
        void visitChild(ChildKey key, Node node);
    }

    /** Returning false stops the iteration. */
    public interface ChildPredicate {
        boolean apply(ChildKey key, Node node);
    }

    /**
     * Never mutated after construction; updates work on a copy.
     */
    private final TreeMap<ChildKey, Node> children;
    private final Index priority;

    ChildrenNode(TreeMap<ChildKey, Node> children, Index priority) {
        this.children = children;
        this.priority = priority;
    }

    /**
     * Builds and sorts a fresh list on each call, so every ordered operation pays for a copy and
     * an n log n sort of the children.
     */
    private List<Map.Entry<ChildKey, Node>> ordered() {
        List<Map.Entry<ChildKey, Node>> entries = new ArrayList<Map.Entry<ChildKey, Node>>(children.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<ChildKey, Node>>() {
            @Override
            public int compare(Map.Entry<ChildKey, Node> a, Map.Entry<ChildKey, Node> b) {
                return PathComparator.compare(a.getKey(), a.getValue().getPriority(), b.getKey(), b.getValue().getPriority());
            }
        });
        return entries;
    }

    @Override
    public Iterator<Map.Entry<ChildKey, Node>> iterator() {
        return ordered().iterator();
    }

    public final void forEachChild(ChildVisitor visitor) {
        for (Map.Entry<ChildKey, Node> entry : ordered()) {
            visitor.visitChild(entry.getKey(), entry.getValue());
        }
    }

    public final void iterateChildren(ChildPredicate predicate, boolean reverse) {
        List<Map.Entry<ChildKey, Node>> entries = ordered();
        if (reverse) {
            // Reversing the sorted copy leaves the stored map untouched.
            Collections.reverse(entries);
        }
        for (Map.Entry<ChildKey, Node> entry : entries) {
            if (!predicate.apply(entry.getKey(), entry.getValue())) {
                return;
            }
        }
    }

    public final ChildKey getFirstChildKey() {
        List<Map.Entry<ChildKey, Node>> entries = ordered();
        return entries.isEmpty() ? null : entries.get(0).getKey();
    }

    public final ChildKey getLastChildKey() {
        List<Map.Entry<ChildKey, Node>> entries = ordered();
        return entries.isEmpty() ? null : entries.get(entries.size() - 1).getKey();
    }

    @Override
    public boolean isLeafNode() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return children.isEmpty();
    }

    @Override
    public Index getPriority() {
        return priority;
    }

    @Override
    public Node updatePriority(Index priority) {
        // An empty node keeps no priority, so asking to give it one returns the same node.
        return children.isEmpty() ? this : new ChildrenNode(children, priority);
    }

    @Override
    public Node getImmediateChild(ChildKey key) {
        Node child = children.get(key);
        // A missing child reads as EmptyNode, never null, so getChild can keep recursing without
        // checks.
        return child == null ? EmptyNode.empty() : child;
    }

    @Override
    public Node updateImmediateChild(ChildKey key, Node child) {
        TreeMap<ChildKey, Node> updated = new TreeMap<ChildKey, Node>(children);
        // Setting a child to an empty node deletes it, which keeps empty nodes out of the map.
        if (child.isEmpty()) {
            updated.remove(key);
        } else {
            updated.put(key, child);
        }
        // Removing the last child gives the EmptyNode singleton, and this node's priority is
        // dropped with it.
        return updated.isEmpty() ? EmptyNode.empty() : new ChildrenNode(updated, priority);
    }

    @Override
    public Node getChild(Path path) {
        String front = path.getFront();
        // A null front means the path is used up and this node is the answer; otherwise the lookup
        // recurses one key at a time.
        return front == null ? this : getImmediateChild(ChildKey.fromString(front)).getChild(path.popFront());
    }

    @Override
    public Node updateChild(Path path, Node child) {
        String front = path.getFront();
        if (front == null) {
            return child;
        }
        ChildKey key = ChildKey.fromString(front);
        // Rebuilds one level per path segment: setting "a/b" to x on an empty node first builds
        // {b: x} below a, then puts that under a here.
        return updateImmediateChild(key, getImmediateChild(key).updateChild(path.popFront(), child));
    }

    @Override
    public Object getValue() {
        return getValue(false);
    }

    @Override
    public Object getValue(boolean exportFormat) {
        if (children.isEmpty()) {
            return null;
        }
        // Children come out in hash order, not sorted order, and each value is converted
        // recursively with the same export flag.
        Map<String, Object> value = new HashMap<String, Object>();
        for (Map.Entry<ChildKey, Node> entry : children.entrySet()) {
            value.put(entry.getKey().name, entry.getValue().getValue(exportFormat));
        }
        // In export format a non-empty priority is added beside the children under ".priority".
        if (exportFormat && !priority.isEmpty()) {
            value.put(".priority", priority.getValue());
        }
        return value;
    }

    @Override
    public Object getRawValue() {
        return getValue();
    }

    @Override
    public ChildKey getPredecessorChildKey(ChildKey key, Node child) {
        ChildKey previous = null;
        for (Map.Entry<ChildKey, Node> entry : ordered()) {
            if (entry.getKey().equals(key)) {
                // Returns the key walked past last, so null when the key is first, and also null
                // when it is not present at all.
                return previous;
            }
            previous = entry.getKey();
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChildrenNode && ((ChildrenNode) o).children.equals(children)
                && ((ChildrenNode) o).priority.equals(priority);
    }

    @Override
    public int hashCode() {
        // Hashes only the children; equal nodes still share a hash, because equals demands equal
        // children.
        return children.hashCode();
    }

    @Override
    public String toString() {
        return children.toString();
    }

}
