/*
 * Supplies the child order that ChildrenNode sorts by, and turns plain Java maps, lists and values
 * into a node tree. nodeFromValue recurses through maps and lists, giving each child the empty
 * priority unless its own map names one, and drops children that end up empty.
 */
package com.firebase.client.snapshot;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Orders children (priority first, then key) and builds nodes from plain values.
 */
public final class PathComparator {

    private PathComparator() {
    }

    public static int compare(ChildKey key1, Index priority1, ChildKey key2, Index priority2) {
        // Priority decides first and the key breaks ties: a child with no priority precedes one
        // with priority 5, and two children with no priority fall back to key order.
        int byPriority = priority1.compareTo(priority2);
        return byPriority != 0 ? byPriority : key1.compareTo(key2);
    }

    /**
     * A map becomes a node with children (".priority" and ".value" keys are read as such; a map
     * with ".sv" is a server-value placeholder leaf), a list a node with index keys, null the
     * empty node, anything else a leaf.
     */
    @SuppressWarnings("unchecked")
    public static Node nodeFromValue(Object value, Index priority) {
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            if (map.containsKey(".priority")) {
                // A ".priority" entry overrides the priority passed in, so {".value": 3,
                // ".priority": 1} becomes the leaf 3 with priority 1 through the next branch.
                priority = PriorityUtilities.parsePriority(map.get(".priority"));
            }
            if (map.containsKey(".value")) {
                return nodeFromValue(map.get(".value"), priority);
            }
            if (map.containsKey(".sv")) {
                return new PriorityNode(map, priority);
            }
            TreeMap<ChildKey, Node> children = new TreeMap<ChildKey, Node>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Keys starting with a dot never become children.
                if (!entry.getKey().startsWith(".")) {
                    Node child = nodeFromValue(entry.getValue(), PriorityUtilities.NONE);
                    // Null and empty values vanish, so {a: null} yields the empty node.
                    if (!child.isEmpty()) {
                        children.put(ChildKey.fromString(entry.getKey()), child);
                    }
                }
            }
            return children.isEmpty() ? EmptyNode.empty() : new ChildrenNode(children, priority);
        }
        if (value instanceof List) {
            TreeMap<ChildKey, Node> children = new TreeMap<ChildKey, Node>();
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                Node child = nodeFromValue(list.get(i), PriorityUtilities.NONE);
                if (!child.isEmpty()) {
                    // Keys are list positions, so [null, "x"] gives a single child "1" and no "0".
                    children.put(ChildKey.fromString(String.valueOf(i)), child);
                }
            }
            return children.isEmpty() ? EmptyNode.empty() : new ChildrenNode(children, priority);
        }
        if (value == null) {
            return EmptyNode.empty();
        }
        return new PriorityNode(value, priority);
    }
}
