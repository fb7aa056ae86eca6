package com.firebase.client.core;

import com.firebase.client.snapshot.Node;
import java.util.Map;

/**
 * Class representing a tree with optionally {@link Node}s at it's leaves.
 *
 * NOTE: The class is not thread-safe!
 */
@SuppressWarnings("JavaDoc")
final class ChildTree {
    /**
     * A potential node at this location in the tree.
     */
    Node value;
    /**
     * Stays null until a child is first added. A null map and an empty map both visit nothing.
     */
    Map<String, ChildTree> children;

    public interface ChildVisitor {
        void visit(String childKey, ChildTree childTree);
    }

    public interface NodeVisitor {
        void visit(Path path, Node node);
    }

    public ChildTree() {
        this.value = null;
        this.children = null;
    }

    /**
     * A level that holds a value is reported once with its path, and its children are skipped.
     * Otherwise each child is visited with the path extended by its key. A tree with neither a
     * value nor children reports nothing.
     */
    public final void forEachNode(final Path path, final NodeVisitor visitor) {
        if (this.value != null) {
            visitor.visit(path, this.value);
        } else {
            ChildVisitor childVisitor =
                    new ChildVisitor() {
                        @Override
                        public final void visit(String childKey, ChildTree childTree) {
                            childTree.forEachNode(path.child(childKey), visitor);
                        }
                    };

            if (this.children != null) {
                for (Map.Entry<String, ChildTree> child : this.children.entrySet()) {
                    childVisitor.visit(child.getKey(), child.getValue());
                }
            }
        }
    }
}
