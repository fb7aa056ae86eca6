/*
 * Replaces server-value placeholders in a node tree with concrete values, and builds the map of
 * those values with a timestamp filled in. A placeholder is a map holding a ".sv" key, and the
 * value under that key is looked up in the supplied serverValues map. resolveServerValues resolves
 * the node's priority first. It then either swaps a leaf's value or recurses into each child, and
 * it rebuilds only the parts that changed, through a SnapshotHolder seeded with the original node.
 */
package com.firebase.client.core;

import com.firebase.client.snapshot.ChildKey;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.Index;
import com.firebase.client.snapshot.Node;
import com.firebase.client.snapshot.PathComparator;
import com.firebase.client.snapshot.PriorityUtilities;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for server value placeholders such as the timestamp.
 */
@SuppressWarnings("JavaDoc")
public final class ServerValues {
    /**
     * Returns a copy of the values with a timestamp added when it is missing.
     */
    public static Map<String, Object> withTimestamp(Map<String, Object> values) {
        // The entries are copied into a new map, so adding the timestamp never changes the
        // caller's map.
        Map<String, Object> serverValues = new HashMap<String, Object>();
        for (Map.Entry<String, Object> value : values.entrySet()) {
            serverValues.put(value.getKey(), value.getValue());
        }

        // An existing "timestamp" entry is kept: given {"timestamp": 5}, the result still maps it
        // to 5 rather than the current clock.
        if (!serverValues.containsKey("timestamp")) {
            serverValues.put("timestamp", System.currentTimeMillis());
        }

        return serverValues;
    }

    /**
     * Resolve placeholders for server values like timestamp
     *
     * @param node The node in which to resolve server values
     */
    public static Node resolveServerValues(Node node, final Map<String, Object> serverValues) {
        final Node priorityNode = node.getPriority();
        Object serverValueCandidate = priorityNode.getRawValue();
        if (serverValueCandidate instanceof Map) {
            @SuppressWarnings("rawtypes")
            Map<String, Object> serverValueMap = (Map<String, Object>) serverValueCandidate;
            // Unlike the value check below, the priority takes whatever serverValues.get returns
            // for the ".sv" operand, without first checking that the key is present.
            if (serverValueMap.containsKey(".sv")) {
                serverValueCandidate = serverValues.get((String) serverValueMap.get(".sv"));
            }
        }
        final Object serverValue = serverValueCandidate;
        // The resolved priority is parsed once here and reused by both the leaf and the children
        // branch.
        final Index serverValuePriority = PriorityUtilities.parsePriority(serverValue);

        if (node.isLeafNode()) {
            Object valueCandidate = node.getValue();
            if (valueCandidate instanceof Map) {
                @SuppressWarnings("rawtypes")
                Map<String, Object> valueMap = (Map<String, Object>) valueCandidate;
                if (valueMap.containsKey(".sv")) {
                    String valueOp = (String) valueMap.get(".sv");
                    // An unknown ".sv" operand leaves the placeholder map in place as the leaf's
                    // value.
                    if (serverValues.containsKey(valueOp)) {
                        valueCandidate = serverValues.get(valueOp);
                    }
                }
            }

            final Object value = valueCandidate;
            // Only build a new node if the value or the priority changed
            if (value.equals(node.getValue()) && serverValuePriority.equals(node.getPriority())) {
                return node;
            } else {
                return PathComparator.nodeFromValue(value, serverValuePriority);
            }
        }
        // Any node that is not a leaf is treated as a ChildrenNode here.
        ChildrenNode childrenNode = (ChildrenNode) node;
        final SnapshotHolder nameNodeSource = new SnapshotHolder(childrenNode);
        childrenNode.forEachChild(new ChildrenNode.ChildVisitor() {
            @Override
            public final void visitChild(ChildKey name, Node node) {
                Node newChild = resolveServerValues(node, serverValues); // recurse
                // The recursion hands back the same instance when a leaf and its priority are
                // unchanged, so this identity check writes only children that actually changed
                // into the holder.
                if (newChild != node) {
                    nameNodeSource.setNodeAt(new Path(name.name), newChild);
                }
            }
        });
        // The priority is reapplied only when the rebuilt node's priority differs from the
        // resolved one.
        return nameNodeSource.snapshot.getPriority().equals(serverValuePriority) ? nameNodeSource.snapshot
                : nameNodeSource.snapshot.updatePriority(serverValuePriority);
    }
}
