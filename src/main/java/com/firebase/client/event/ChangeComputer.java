/*
 * Turns two snapshots into ordered change lists: the tree form picks which locations to compare,
 * and the node form lists what differs at one location. Removals come first, then additions, edits
 * and moves in the new node's child order, and a single VALUE change comes last.
 */
package com.firebase.client.event;

import com.firebase.client.core.EventTypes;
import com.firebase.client.core.Path;
import com.firebase.client.snapshot.ChildKey;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.Node;
import com.firebase.client.tree.ImmutableTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Compares two snapshots at each affected location and lists the child and value changes there.
 */
public final class ChangeComputer {

    public interface ChangeListener {
        /** changes is null where nothing changed. */
        void onChanges(Path path, Node node, List<Change> changes);
    }

    private ChangeComputer() {
    }

    /**
     * Visits every location of the affected tree that holds true; relPath is where the data
     * changed, so only locations on its line (above or below it) are compared.
     */
    public static void compute(final Node oldRoot, final Node newRoot, final Path relPath,
                               ImmutableTree<Boolean> affected, final ChangeListener listener) {
        affected.traverse(new ImmutableTree.NodeVisitor<Boolean>() {
            @Override
            public void visit(ImmutableTree<Boolean> tree) {
                Path path = tree.getPath();
                // Example: with relPath /a/b, marks at /a and at /a/b/c are compared while a mark
                // at /c is skipped; false marks are never compared.
                if (Boolean.TRUE.equals(tree.node.value) && (path.contains(relPath) || relPath.contains(path))) {
                    // Both snapshots are read at the same absolute path, and the listener receives
                    // the new node.
                    Node newNode = newRoot.getChild(path);
                    listener.onChanges(path, newNode, compute(oldRoot.getChild(path), newNode));
                }
            }
        }, true, false);
    }

    /** The changes from oldNode to newNode, or null when they are the same. */
    public static List<Change> compute(Node oldNode, Node newNode) {
        if (oldNode.equals(newNode)) {
            return null;
        }
        List<Change> changes = new ArrayList<Change>();
        // A leaf has no children to lose; other nodes are iterated as ChildrenNode entries.
        if (!oldNode.isLeafNode()) {
            for (Map.Entry<ChildKey, Node> entry : (ChildrenNode) oldNode) {
                // A child missing from the new node reads as empty and counts as removed; the
                // change carries the old child.
                if (newNode.getImmediateChild(entry.getKey()).isEmpty()) {
                    changes.add(new Change(EventTypes.EventType.CHILD_REMOVED, entry.getValue(), entry.getKey()));
                }
            }
        }
        if (!newNode.isLeafNode()) {
            for (Map.Entry<ChildKey, Node> entry : (ChildrenNode) newNode) {
                Node before = oldNode.getImmediateChild(entry.getKey());
                if (before.isEmpty()) {
                    changes.add(new Change(EventTypes.EventType.CHILD_ADDED, entry.getValue(), entry.getKey()));
                } else if (!before.equals(entry.getValue())) {
                    // Same priority means the content changed, while a different priority is
                    // reported as CHILD_MOVED. Example: old {a:1,b:2} and new {b:3,c:4} with equal
                    // priorities give CHILD_REMOVED a, CHILD_CHANGED b, CHILD_ADDED c, then VALUE.
                    changes.add(new Change(before.getPriority().equals(entry.getValue().getPriority())
                            ? EventTypes.EventType.CHILD_CHANGED : EventTypes.EventType.CHILD_MOVED,
                            entry.getValue(), entry.getKey()));
                }
            }
        }
        // VALUE is added whenever the nodes differ, even when no child changed, as with two
        // different leaves.
        changes.add(new Change(EventTypes.EventType.VALUE, newNode));
        return changes;
    }
}
