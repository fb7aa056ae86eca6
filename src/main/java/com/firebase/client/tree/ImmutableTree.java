package com.firebase.client.tree;

import com.firebase.client.core.Path;

import java.util.Map;

/**
 * A tree of values keyed by path segments. Subtrees share their nodes with the tree they were taken from, so a value
 * set on a subtree is linked into (or unlinked from) its ancestors' children.
 */
public final class ImmutableTree<T> {

    public static interface NodePredicate<T> {
        public boolean evaluate(ImmutableTree<T> tree);
    }

    public static interface NodeVisitor<T> {
        void visit(ImmutableTree<T> tree);
    }

    public ImmutableTree<T> parent;

    public String key;

    public TreeNode<T> node;

    private ImmutableTree(String key, ImmutableTree<T> parent, TreeNode<T> node) {
        this.key = key;
        this.parent = parent;
        this.node = node;
    }

    public ImmutableTree() {
        this("", null, new TreeNode<T>());
    }

    /**
     * Walks one path segment at a time. A missing child gets a fresh node that is not put into the
     * parent's children, so looking up a path never changes the tree. For example, subtree("a/b")
     * on an empty tree leaves the root with no children until setValue links the new nodes in.
     */
    public final ImmutableTree<T> subtree(Path relativePath) {
        ImmutableTree<T> child = this;
        Path path = relativePath;
        String front = path.getFront();
        while (front != null) {
            TreeNode<T> childNode = child.node.children.containsKey(front) ? child.node.children.get(front) : new TreeNode<T>();
            child = new ImmutableTree<T>(front, child, childNode);
            path = path.popFront();
            front = path.getFront();
        }
        return child;
    }

    /**
     * The walk up stops at the first ancestor whose link already matches, because nothing above it
     * can change. Setting null on a node with no children can unlink a whole chain of nodes that
     * have become empty.
     */
    public final void setValue(T value) {
        ImmutableTree<T> current = this;
        current.node.value = value;

        // Link non-empty nodes into their parents and unlink empty ones, walking up towards the root
        while (current.parent != null) {
            ImmutableTree<T> parent = current.parent;
            String property = current.key;
            boolean nodeIsEmpty = current.isEmpty();
            boolean parentContainsChild = parent.node.children.containsKey(property);

            // Removing this node may leave the parent empty, so the parent is checked on the next
            // pass.
            if (nodeIsEmpty && parentContainsChild) {
                parent.node.children.remove(property);
                current = parent;
            }
            else if (!nodeIsEmpty && !parentContainsChild) {
                parent.node.children.put(property, current.node);
                current = parent;
            }
            else {
                // The link state is already right, so no ancestor needs a change.
                break;
            }
        }
    }

    public final Path getPath() {
        // The path is rebuilt from the root on every call, one step per ancestor.
        return parent != null ? parent.getPath().child(key) : new Path(key);
    }

    public final boolean isEmpty() {
        return node.value == null && node.children.isEmpty();
    }

    public final void traverse(final NodeVisitor<T> visitor, boolean treeNodeFirst, final boolean includeEmptyNodes) {
        // This node is visited before its children unless includeEmptyNodes is set, then after them
        if (treeNodeFirst && !includeEmptyNodes) {
            visitor.visit(this);
        }

        forEachChild(new NodeVisitor<T>() {
            public void visit(ImmutableTree<T> tree) {
                tree.traverse(visitor, true, includeEmptyNodes);
            }
        });

        if (treeNodeFirst && includeEmptyNodes) {
            visitor.visit(this);
        }
    }

    /**
     * This starts at the parent, so this node is never tested. It returns false at the root.
     */
    public final boolean anyAncestor(NodePredicate<T> predicate) {
        ImmutableTree<T> tree = this.parent;
        while (tree != null) {
            if (predicate.evaluate(tree)) {
                return true;
            }
            tree = tree.parent;
        }
        return false;
    }

    public final void forEachChild(NodeVisitor<T> visitor) {
        // Iterates over a copy of the entries, so visitors may change the children map
        Object[] arr = this.node.children.entrySet().toArray();
        for (int i = 0; i < arr.length; i++) {
            Map.Entry<String, TreeNode<T>> entry = (Map.Entry<String, TreeNode<T>>) arr[i];
            // Each wrapper has this tree as its parent, so setValue on it can relink it into this
            // node.
            visitor.visit(new ImmutableTree<T>(entry.getKey(), this, entry.getValue()));
        }
    }

    @Override
    public final String toString() {
        String name = key.equals("") ? "<anon>" : key;
        return name + "\n" + node.describe("\t");
    }
}
