/*
 * A mutable tree node holding one value and its children, keyed by name.
 */
package com.firebase.client.tree;

import java.util.HashMap;
import java.util.Map;

public final class TreeNode<T> {

    public T value;

    public Map<String, TreeNode<T>> children;

    public TreeNode() {
        children = new HashMap<String, TreeNode<T>>();
    }

    /**
     * Prints the value, then each child under its key with one more tab of indent, or an empty
     * marker when there are no children; child order follows the HashMap.
     */
    final String describe(String indent) {
        String output = indent + "<value>: " + this.value + "\n";
        if (children.isEmpty()) {
            output += indent + "<empty>";
        }
        else {
            for (Map.Entry<String, TreeNode<T>> entry : children.entrySet()) {
                output += indent + entry.getKey() + ":\n" + entry.getValue().describe(indent + "\t") + "\n";
            }
        }
        return output;
    }
}
