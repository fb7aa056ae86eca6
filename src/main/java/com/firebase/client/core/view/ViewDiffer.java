/*
 * Flattens the query tree into a tree of true marks, one at each location that holds view data,
 * and lets ChangeComputer diff only those marked locations that lie on changedPath's line. Each
 * result reaches the listener unchanged, including a null change list where nothing differs, so
 * callers get one onDiff per compared location.
 */
package com.firebase.client.core.view;

import com.firebase.client.core.Path;
import com.firebase.client.event.Change;
import com.firebase.client.event.ChangeComputer;
import com.firebase.client.event.ViewData;
import com.firebase.client.snapshot.Node;
import com.firebase.client.tree.ImmutableTree;

import java.util.List;

/**
 * Diffs two snapshots at every location that has a view.
 */
public final class ViewDiffer {

    public interface DiffListener {
        void onDiff(Path relativePath, Node completeServerCache, List<Change> events);
    }

    private ViewDiffer() {
    }

    public static void computeDiff(Node oldRoot, Node newRoot, Path changedPath,
                                   ImmutableTree<ViewData> queryTree, final DiffListener listener) {
        final ImmutableTree<Boolean> viewed = new ImmutableTree<Boolean>();
        queryTree.traverse(new ImmutableTree.NodeVisitor<ViewData>() {
            @Override
            public void visit(ImmutableTree<ViewData> tree) {
                // Locations without view data stay unmarked and get no diff.
                if (tree.node.value != null) {
                    viewed.subtree(tree.getPath()).setValue(true);
                }
            }
        }, true, false);
        ChangeComputer.compute(oldRoot, newRoot, changedPath, viewed, new ChangeComputer.ChangeListener() {
            @Override
            public void onChanges(Path path, Node node, List<Change> changes) {
                listener.onDiff(path, node, changes);
            }
        });
    }
}
