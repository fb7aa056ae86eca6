/*
 * Keeps a query's view limited to the children that pass its start, end and limit bounds.
 * filterChanges takes the raw child changes at the query's node and updates the inherited
 * viewSnapshot to match. It returns the changes the view should show: removals first, then
 * additions, moves and changes, each with its predecessor key, then one VALUE change.
 * computeChanges runs that filtering against a proposed write, labels each child key by how its
 * membership changes, and then puts the previous snapshot back.
 */
package com.firebase.client.event;

import com.firebase.client.core.EventTypes;
import com.firebase.client.core.Path;
import com.firebase.client.core.SnapshotHolder;
import com.firebase.client.tree.ImmutableTree;
import com.firebase.client.runtime.query.SortableKey;
import com.firebase.client.snapshot.ChildKey;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.Index;
import com.firebase.client.snapshot.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FilteredView extends ViewProcessor {

    public static enum ViewChangeType {
        ENTERING_VIEW, LEAVING_VIEW, IN_VIEW, OUT_OF_VIEW,
    }

    /**
     * Labels each child key by comparing the view's children before and after filtering the write.
     * For example, if the view holds a and b and the write leaves b and c in view, then a maps to
     * LEAVING_VIEW, b to IN_VIEW and c to ENTERING_VIEW.
     */
    public final Map<ChildKey, ViewChangeType> computeChanges(Path relPath, Node childNode, final SnapshotHolder snapshotHolder) {

        final Map<ChildKey, ViewChangeType> changes = new HashMap<ChildKey, ViewChangeType>();

        if (!viewSnapshot.isLeafNode()) {
            ((ChildrenNode) viewSnapshot).forEachChild(new ChildrenNode.ChildVisitor() {
                public void visitChild(ChildKey key, Node childNode) {
                    // We'll assume all children of the IN_VIEW node are in the view and move them out if we find they're not.
                    changes.put(key, ViewChangeType.IN_VIEW);
                }
            });
        }

        Node oldSnap = viewSnapshot;
        Node newNode = EmptyNode.getInstance().updateChild(relPath, childNode);

        ImmutableTree<Boolean> affectedTree = new ImmutableTree<Boolean>();
        // Marks the query path in affectedTree; setValue links the new subtree node into its
        // ancestors, so affectedTree itself carries the mark.
        ImmutableTree<Boolean> affectedSubtree = affectedTree.subtree(query.getPath());
        affectedSubtree.setValue(true);

        ChangeComputer.compute(snapshotHolder.snapshot, newNode, relPath, affectedTree, new ChangeComputer.ChangeListener() {
            // Only changes reported at the query's own path are filtered, and filterChanges moves
            // viewSnapshot to its post-write state as a side effect.
            public void onChanges(Path path, Node node, List<Change> dataEvents) {
                if (dataEvents != null && path.equals(query.getPath())) {
                    filterChanges(node, dataEvents);
                }
            }
        });

        if (!viewSnapshot.isLeafNode()) {
            ((ChildrenNode) viewSnapshot).forEachChild(new ChildrenNode.ChildVisitor() {
                // See if any children are coming into the range
                public void visitChild(ChildKey key, Node node) {
                    if (!changes.containsKey(key)) {
                        changes.put(key, ViewChangeType.ENTERING_VIEW);
                    }
                }
            });

            // Seeded keys whose child is now absent from the view become LEAVING_VIEW; setting an
            // entry's value is not a structural change, so the iteration is unaffected.
            for (Map.Entry<ChildKey, ViewChangeType> entry : changes.entrySet()) {
                if (viewSnapshot.getImmediateChild(entry.getKey()).isEmpty()) {
                    entry.setValue(ViewChangeType.LEAVING_VIEW);
                }
            }
        }
        else {
            for (Map.Entry<ChildKey, ViewChangeType> entry : changes.entrySet()) {
                entry.setValue(ViewChangeType.LEAVING_VIEW);
            }
        }

        // Puts back the snapshot reference held before filtering, so computeChanges only reports
        // on the write and does not apply it to the view.
        this.viewSnapshot = oldSnap;
        return changes;
    }

    public final boolean isChildInView(String key) {
        return !viewSnapshot.getImmediateChild(ChildKey.fromString(key)).isEmpty();
    }

    private interface EventFilter {
        public boolean accept(ChildKey childKey, Index priority);
    }

    /**
     * Filters a list of changes by the start, end and limit of this view's query, updating the view's snapshot.
     * Returns null for a null or empty list.
     */
    @Override
    protected final List<Change> filterChanges(Node node, List<Change> changes) {

        List<Change> filteredChanges = null;

        if ((changes == null) || (changes.isEmpty())) {
            return null;
        }

        List<EventFilter> filters = new ArrayList<EventFilter>();
        final QueryParams params = query.getOptions();
        // A named start bound compares a SortableKey of key and priority against the start pair
        // and keeps children that compare at or after it; an unnamed bound compares the priority
        // alone.
        if (params.hasStart) {
            if (params.startName != null) {
                final SortableKey startKey = new SortableKey(ChildKey.fromString(params.startName), params.startValue);
                filters.add(new EventFilter() {
                    public boolean accept(ChildKey childKey, Index priority) {
                        return startKey.compareWith(new SortableKey(childKey, priority)) <= 0;
                    }
                });
            }
            else if (params.startValue != null) {
                filters.add(new EventFilter() {
                    public boolean accept(ChildKey childKey, Index priority) {
                        return params.startValue.compareTo(priority) <= 0;
                    }
                });
            }
        }

        // End bounds mirror the start ones, keeping children that compare at or before the end.
        if (params.hasEnd) {
            if (params.endName != null) {
                final SortableKey endKey = new SortableKey(ChildKey.fromString(params.endName), params.endValue);
                filters.add(new EventFilter() {
                    public boolean accept(ChildKey childKey, Index priority) {
                        return endKey.compareWith(new SortableKey(childKey, priority)) >= 0;
                    }
                });
            }
            else if (params.endValue != null) {
                filters.add(new EventFilter() {
                    public boolean accept(ChildKey childKey, Index priority) {
                        return params.endValue.compareTo(priority) >= 0;
                    }
                });
            }
        }

        ChildKey childKeyToRemove = null;
        ChildKey childKeyToAdd = null;
        // With a limit, findLimitChild finds the limit-th passing child, counting forward when
        // there is a start bound and backward otherwise, and one more filter cuts the window
        // there. For example, with children a to e, no bounds and limit 2, the backward count
        // visits e then d, so only d and e pass.
        if (params.hasLimit) {
            if (params.hasStart) {
                // findLimitChild returns null when node is a leaf or no child passes, and then no
                // limit filter is added.
                childKeyToRemove = findLimitChild(node, filters, params.limit, false);
                if (childKeyToRemove != null) {
                    final Index priority = node.getImmediateChild(childKeyToRemove).getPriority();
                    final SortableKey sortKey = new SortableKey(childKeyToRemove, priority);
                    filters.add(new EventFilter() {
                        public boolean accept(ChildKey childKey, Index priority) {
                            return sortKey.compareWith(new SortableKey(childKey, priority)) >= 0;
                        }
                    });
                }
            }
            else {
                // Without a start bound the window is anchored at the end, so counting runs in
                // reverse and the filter keeps children at or after the found one.
                childKeyToAdd = findLimitChild(node, filters, params.limit, true);
                if (childKeyToAdd != null) {
                    final Index priority = node.getImmediateChild(childKeyToAdd).getPriority();
                    final SortableKey sortKey = new SortableKey(childKeyToAdd, priority);
                    filters.add(new EventFilter() {
                        public boolean accept(ChildKey childKey, Index priority) {
                            return sortKey.compareWith(new SortableKey(childKey, priority)) <= 0;
                        }
                    });
                }
            }
        }

        // Do the actual filter/update
        Iterator<Change> iterator = changes.iterator();

        List<Change> childAddChanges = new ArrayList<Change>();
        filteredChanges = new ArrayList<Change>();
        List<Change> childChangedChanges = new ArrayList<Change>();
        List<Change> childMovedChanges = new ArrayList<Change>();

        // Each change is applied to viewSnapshot as it is read; removals go straight to
        // filteredChanges, while additions, moves and changes wait in their own lists until
        // predecessor keys can be found.
        while (iterator.hasNext()) {
            Change change = iterator.next();
            ChildKey childKey = change.childKey;
            Node childOldNode = change.node;

            switch (change.type) {
            case CHILD_CHANGED:
                if (!this.viewSnapshot.getImmediateChild(childKey).isEmpty() && passesFilters(childOldNode, childKey, filters)) {
                    this.viewSnapshot = this.viewSnapshot.updateImmediateChild(childKey, childOldNode);
                    childChangedChanges.add(change);
                }
                break;
            // The four cases: in view and still passing stays as a move; in view and now failing
            // emits a removal carrying the old child; out of view and now passing becomes an
            // addition; out and failing is dropped.
            case CHILD_MOVED:
                final boolean oldMatched = !this.viewSnapshot.getImmediateChild(childKey).isEmpty();
                boolean afterMatched = passesFilters(childOldNode, childKey, filters);
                if (oldMatched) {
                    if (afterMatched) {
                        // Keep:
                        this.viewSnapshot = this.viewSnapshot.updateImmediateChild(childKey, childOldNode);
                        childMovedChanges.add(change);
                    }
                    else {
                        // Remove
                        filteredChanges.add(new Change(EventTypes.EventType.CHILD_REMOVED, this.viewSnapshot.getImmediateChild(childKey), childKey));
                        this.viewSnapshot = this.viewSnapshot.updateImmediateChild(childKey, EmptyNode.getInstance());
                    }
                }
                else { // Before was out of range
                    if (afterMatched) { // Now we are in range
                        // Add
                        this.viewSnapshot = this.viewSnapshot.updateImmediateChild(childKey, childOldNode);
                        childAddChanges.add(change);
                    }
                }
                break;
            // Additions only need to pass the filters; a key already in view is overwritten.
            case CHILD_ADDED:
                if (passesFilters(childOldNode, childKey, filters)) {
                    this.viewSnapshot = this.viewSnapshot.updateImmediateChild(childKey, childOldNode);
                    childAddChanges.add(change);
                }
                break;
            // Removals are emitted only for children the view holds, and the change is passed on
            // unchanged.
            case CHILD_REMOVED:
                if (!this.viewSnapshot.getImmediateChild(childKey).isEmpty()) {
                    this.viewSnapshot = this.viewSnapshot.updateImmediateChild(childKey, EmptyNode.getInstance());

                    filteredChanges.add(change);
                }
                break;
            default:
                break;
            }
        }

        // When a limit child was found, children of node between the view's edge and that child
        // are moved into or out of the view. The edge is the view's last child for a backward
        // count and its first child otherwise.
        ChildKey added = childKeyToAdd != null ? childKeyToAdd : childKeyToRemove;
        if (added != null) {
            ChildrenNode oldChildren = (ChildrenNode) this.viewSnapshot;
            ChildrenNode snapNode = (ChildrenNode) node;
            boolean reverseIteration = childKeyToAdd != null;
            ChildKey lastKey = reverseIteration ? oldChildren.getLastChildKey() : oldChildren.getFirstChildKey();
            final MatchState matchState = new MatchState();

            final ChildKey startChild = lastKey;
            final List<Change> out = filteredChanges;
            final ChildKey limitKey = added;
            // Children before either marker are left alone. After the edge child, later children
            // are added up to and including the limit child. If the limit child comes first, the
            // following children are removed up to and including the edge child. If the view is
            // empty, the walk starts at once.
            snapNode.iterateChildren(new ChildrenNode.ChildPredicate() {
                public boolean apply(ChildKey key, Node childSnap) {
                    if (!matchState.started && startChild == null) {
                        // No start point, so we include everything from the beginning
                        matchState.started = true;
                    }

                    if (matchState.started && matchState.ended) {
                        // End point here
                        return false;
                    }
                    else {
                        if (matchState.ended) {
                            out.add(new Change(EventTypes.EventType.CHILD_REMOVED, childSnap, key));
                            FilteredView.this.viewSnapshot = FilteredView.this.viewSnapshot.updateImmediateChild(key, EmptyNode.getInstance());
                        }
                        else if (matchState.started) {
                            // Add child
                            childAddChanges.add(new Change(EventTypes.EventType.CHILD_ADDED, childSnap, key));
                            FilteredView.this.viewSnapshot = FilteredView.this.viewSnapshot.updateImmediateChild(key, childSnap);
                        }
                        if (startChild != null && startChild.equals(key)) {
                            matchState.started = true;
                        }
                        if (limitKey.equals(key)) {
                            matchState.ended = true;
                        }
                        return true;
                    }
                }
            }, reverseIteration);
        }

        // Predecessor keys are looked up only now, against the final viewSnapshot, so they take
        // every addition and removal in this batch into account.
        for (Change change : childAddChanges) {
            ChildKey toIndex = this.viewSnapshot.getPredecessorChildKey(change.childKey, change.node);
            filteredChanges.add(new Change(EventTypes.EventType.CHILD_ADDED, change.node, change.childKey, toIndex));
        }

        for (Change change : childMovedChanges) {
            ChildKey toIndex = this.viewSnapshot.getPredecessorChildKey(change.childKey, change.node);
            filteredChanges.add(new Change(EventTypes.EventType.CHILD_MOVED, change.node, change.childKey, toIndex));
        }

        for (Change change : childChangedChanges) {
            ChildKey toIndex = this.viewSnapshot.getPredecessorChildKey(change.childKey, change.node);
            filteredChanges.add(new Change(EventTypes.EventType.CHILD_CHANGED, change.node, change.childKey, toIndex));
        }

        // One VALUE change carrying the whole view follows the child changes, and only when at
        // least one child change survived.
        if (valueEventsEnabled) {
            if (filteredChanges.size() > 0) {
                filteredChanges.add(new Change(EventTypes.EventType.VALUE, this.viewSnapshot));
            }
        }

        return filteredChanges;
    }

    /**
     * Every filter must accept the child's key and the node's priority; an empty filter list
     * accepts everything.
     */
    static boolean passesFilters(Node node, ChildKey childKey, List<EventFilter> filters) {
        Iterator<EventFilter> eventFilterIterator = filters.iterator();
        Index nodePriority = node.getPriority();
        while (eventFilterIterator.hasNext()) {
            EventFilter filter = eventFilterIterator.next();
            if (!filter.accept(childKey, nodePriority)) {
                return false;
            }
        }
        return true;
    }

    private static final class CountingResult {
        int remaining;
        ChildKey lastKey;

        private CountingResult(int remaining) {
            this.remaining = remaining;
            this.lastKey = null;
        }
    }

    /**
     * Returns the key of the queryLimit-th passing child in the chosen direction, or of the last
     * passing child if fewer pass. A queryLimit of zero or less never counts down to zero, so the
     * last passing child is returned. A leaf, or no passing child, gives null.
     */
    private ChildKey findLimitChild(Node querySnap, final List<EventFilter> filters, final int queryLimit, boolean reverse) {
        if (querySnap.isLeafNode()) {
            return null;
        }
        final CountingResult countingResult = new CountingResult(queryLimit);
        ((ChildrenNode) querySnap).iterateChildren(new ChildrenNode.ChildPredicate() {
            public boolean apply(ChildKey key, Node node) {
                if (passesFilters(node, key, filters)) {
                    countingResult.lastKey = key;
                    if (--countingResult.remaining == 0) {
                        return false;
                    }
                }

                return true;
            }
        }, reverse);
        return countingResult.lastKey;
    }

    /**
     * Tracks the window walk in filterChanges: started once the view's edge child is reached,
     * ended once the limit child is reached.
     */
    private static final class MatchState {
        boolean started;
        boolean ended;

        private MatchState() {
            this.started = false;
            this.ended = false;
        }
    }
}
