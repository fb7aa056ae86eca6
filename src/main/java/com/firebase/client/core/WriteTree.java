/*
 * Tracks local writes against a synced view. visibleWrites holds the values the caller wrote,
 * writeTree holds what is shown, and writeIdTree marks paths with pending write ids. applyWrites
 * and reserveWriteIds stamp paths with ids from one counter, and removeWrite and acknowledgeWrites
 * clear a stamp only when its id still matches. addWrite stores a value and calls updateWriteTree,
 * which copies visible data into writeTree except where the path or an ancestor is stamped.
 */
package com.firebase.client.core;

import com.firebase.client.tree.ImmutableTree;
import com.firebase.client.runtime.query.NodeWithPath;
import com.firebase.client.runtime.query.PathWithWriteId;
import com.firebase.client.snapshot.ChildKey;
import com.firebase.client.snapshot.Node;

import java.util.ArrayList;
import java.util.List;

public class WriteTree {

    /**
     * Next id to hand out; ids start at 0 and rise by one per nextWriteId call, so later writes
     * get larger ids.
     */
    private long currentWriteId = 0;

    SnapshotHolder visibleWrites = new SnapshotHolder();
    public SnapshotHolder writeTree = new SnapshotHolder();
    SnapshotHolder rootWrites = new SnapshotHolder();
    private ImmutableTree<Long> writeIdTree = new ImmutableTree<Long>();

    WriteTree() {}

    /**
     * Returns whether writeTree changed, as reported by updateWriteTree.
     */
    public final boolean addWrite(Path path, Node node) {
      this.visibleWrites.setNodeAt(path, node);
      return updateWriteTree(path);
    }

    /**
     * Each write gets its own id, so writes [a, b] get ids 0 and 1 on a fresh tree; the returned
     * pairs keep the input order.
     */
    public final List<PathWithWriteId> applyWrites(List<NodeWithPath> writes) {
      List<PathWithWriteId> paths = new ArrayList<PathWithWriteId>(writes.size());
      for( NodeWithPath nodeWithPath : writes ) {
          Path path = nodeWithPath.path;
          Node node = nodeWithPath.node;
          long writeId = nextWriteId();
          writeIdTree.subtree(path).setValue(writeId);
          writeTree.setNodeAt(path, node);
          paths.add(new PathWithWriteId(path, writeId));
      }
      return paths;
    }

    /**
     * Unlike applyWrites, all paths share a single id, so each path is cleared by one matching
     * removal of that id.
     */
    final long reserveWriteIds(List<Path> paths) {
      long writeId = nextWriteId();
      for (int i = 0; i < paths.size(); i++) {
        Path path = paths.get(i);
        writeIdTree.subtree(path).setValue(writeId);
      }
      return writeId;
    }

    /**
     * A stamp replaced by a later id is left alone, so removing an older write id returns false.
     */
    final boolean removeWrite(final long writeId, Path path) {
      ImmutableTree<Long> writeIds = writeIdTree.subtree(path);
      Long value = writeIds.node.value;
      if (value != null && value.equals(writeId)) {
        writeIds.setValue(null);
        return true;
      }
      return false;
    }

    /**
     * The assert expects every listed path to still be stamped; a pair whose id no longer matches
     * is skipped silently.
     */
    final void acknowledgeWrites(List<PathWithWriteId> paths) {
      for( PathWithWriteId pathWithWriteId : paths ) {
          ImmutableTree<Long> writeIds = this.writeIdTree.subtree(pathWithWriteId.path);
          Long value = writeIds.node.value;        
          assert value != null;
          if( value.equals(pathWithWriteId.writeId) ) {
              writeIds.setValue(null);
          }
      }
    }

    private long nextWriteId() {
      return currentWriteId++;
    }

    /**
     * A stamped subtree root yields the synced node; an empty id subtree yields the visible node;
     * otherwise stamped children are resolved recursively and placed over the visible node.
     */
    private static Node resolve(Node visibleAtPath, final Node syncAtPath, final ImmutableTree<Long> subtree) {
      if (!subtree.isEmpty()) {
        if (subtree.node.value != null) {
          return syncAtPath;
        } else {
          final Node current = visibleAtPath;
          // If there are multiple, intermediate nodes, compute them piecewise.
          final SnapshotHolder holder = new SnapshotHolder();
          Path rootPath = new Path("");
          holder.setNodeAt(rootPath, visibleAtPath);
          subtree.forEachChild(new ImmutableTree.NodeVisitor<Long>() {
              @Override
              public void visit(ImmutableTree<Long> child) {
                  ChildKey childKey = ChildKey.fromString(child.key);
                  Node childVisibleAtPath = current.getImmediateChild(childKey);
                  Node childSyncAtPath = syncAtPath.getImmediateChild(childKey);
                  Node childValue = resolve(childVisibleAtPath, childSyncAtPath, child);
                  holder.setNodeAt(new Path(childKey.name), childValue);
              }
          });
          // Children without ids below them keep their visible values, since holder started from
          // visibleAtPath.
          return holder.nodeAt(rootPath);
        }
      } else {
          return visibleAtPath;
      }
    }

    /**
     * Returns true only when writeTree at path was replaced.
     */
    final boolean updateWriteTree(Path path) {
      Node visibleAtPath = this.visibleWrites.nodeAt(path);
      Node syncAtPath = writeTree.nodeAt(path);

      // Check and see if we have an ancestor that overwrites us
      ImmutableTree<Long> pathWriteIds = writeIdTree.subtree(path);
      ImmutableTree<Long> subtree = pathWriteIds;
      boolean covered = false;
      // Walks from path up through its parents; any stamp on the way leaves writeTree untouched.
      while ( subtree != null && !covered ) {
          covered = subtree.node.value != null;
          subtree = subtree.parent;
      }

      if (!covered) {
        Node currentVisibleAtPath = resolve(visibleAtPath, syncAtPath, pathWriteIds);
        // This is a reference comparison, so an equal but distinct node still triggers a write.
        if (currentVisibleAtPath != syncAtPath) {
            writeTree.setNodeAt(path, currentVisibleAtPath);
            return true;
        }
      }
      return false;
    }
}
