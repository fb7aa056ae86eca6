package com.firebase.client.core;

import com.firebase.client.snapshot.Node;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the server values of each visited node and stores the result in the tree.
 */
final class ResolveVisitor implements ChildTree.NodeVisitor {
    final ChildTree tree;
    final Map<String, Object> serverValues;

    ResolveVisitor(ChildTree tree, Map<String, Object> serverValues) {
        this.tree = tree;
        this.serverValues = serverValues;
    }

    /**
     * The node is resolved once, before the walk, and the same result is stored wherever the walk
     * ends.
     */
    @Override
    public final void visit(Path path, Node node) {
        ChildTree resolvedTree = tree;
        final Node resolved = ServerValues.resolveServerValues(node, serverValues);
        // The walk descends from the root one key at a time and creates missing ChildTree nodes.
        // It stops at the first level that already holds a value and merges the remaining path
        // into that value instead.
        while (!path.isEmpty()) {
            if (resolvedTree.value != null) {
                // There's already an explicit value here, so merge in the update
                resolvedTree.value = resolvedTree.value.updateChild(path, resolved);
                return;
            } else {
                if (resolvedTree.children == null) {
                    resolvedTree.children = new HashMap<String, ChildTree>();
                }
                String childKey = path.getFront();
                if (!resolvedTree.children.containsKey(childKey)) {
                    resolvedTree.children.put(childKey, new ChildTree());
                }
                resolvedTree = resolvedTree.children.get(childKey);
            }
            path = path.popFront();
        }

        // We found our location, overwrite with the updated contents
        resolvedTree.value = resolved;
        // Children are dropped because forEachNode reports a value as a whole and never visits
        // anything below it.
        resolvedTree.children = null;
    }
}
