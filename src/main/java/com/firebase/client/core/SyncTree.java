/*
 * Tracks query views in a tree keyed by path, registers and removes listens through a
 * ListenProvider, and turns changed data into view changes and events. Local writes go into
 * writeTree, a SnapshotHolder shared with the caller. raiseEvents then diffs serverCache, the
 * snapshot from the previous raise, against writeTree's current snapshot, feeds the changes to
 * each view's processors and moves serverCache forward. collectEvents installs a listen callback
 * on each view that lacks one, and its completion marks queries complete through
 * setQueriesComplete. Removing registrations unlistens through ListenRemover and can start a fresh
 * listen for the specs that remain. getEventsForSnapshot chooses node/path pairs by walking up to
 * ancestor views and down into descendant views.
 */
package com.firebase.client.core;

import com.firebase.client.BaseQuery;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.tree.ImmutableTree;
import com.firebase.client.tree.TreeNode;
import com.firebase.client.event.Change;
import com.firebase.client.event.ChangeComputer;
import com.firebase.client.event.EventRaiser;
import com.firebase.client.event.FilteredView;
import com.firebase.client.event.FilteredView.ViewChangeType;
import com.firebase.client.event.QueryParams;
import com.firebase.client.event.ViewData;
import com.firebase.client.core.view.ViewDiffer;
import com.firebase.client.event.ViewProcessor;
import com.firebase.client.runtime.ComponentLogger;
import com.firebase.client.runtime.query.NodeWithPath;
import com.firebase.client.snapshot.ChildKey;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.Node;
import com.firebase.client.utilities.event.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tracks the views of queries by path, manages their listens and raises events for changed data.
 */
@SuppressWarnings("JavaDoc")
public class SyncTree {
    private CoreContext context;
    ComponentLogger logger;

    /**
     * May be null; collectEvents then installs a no-op callback instead of registering a listen.
     */
    private ListenProvider listenProvider;

    /**
     * Shared holder: applyUserOverwrite writes into it, and raiseEvents reads its current snapshot
     * as the new server cache.
     */
    private SnapshotHolder writeTree;

    /**
     * Views of the registered queries, keyed by path.
     */
    private ImmutableTree<ViewData> queryTree;

    /**
     * Data used for the previous event raise; the next diff is computed against it.
     */
    Node serverCache;

    /** The id the next local write gets. */
    public long nextWriteId = 0;

    SyncTree(ListenProvider listenProvider, SnapshotHolder writeTree, CoreContext context) {
        this.context = context;
        this.logger = context.getLogger("ViewManager");
        this.listenProvider = listenProvider;
        this.writeTree = writeTree;
        this.queryTree = new ImmutableTree<ViewData>();
        // serverCache starts equal to the write tree's snapshot, so the first raiseEvents diffs
        // only what was written after construction.
        this.serverCache = writeTree.snapshot;
    }

    /**
     * Removes the registration from the view at the query's path. May return null.
     */
    public final List<Path> removeEventRegistration(BaseQuery query, EventRegistration eventRegistration) {
        Path path = query.getPath();
        ImmutableTree<ViewData> viewData = this.queryTree.subtree(path);
        ViewData maybeView = viewData.node.value;

        if (maybeView != null) {
            // With no registration given, queryParams stays null, so getEventsForQuery visits
            // every spec of the view instead of one specific query.
            QueryParams queryParams = eventRegistration != null ? query.getOptions() : null;
            return getEventsForQuery(maybeView, queryParams, eventRegistration);
        }

        return null;
    }

    /**
     * Removes the registration from the matching queries of the view. Returns the paths collected after the
     * listen is removed, or null.
     */
    private List<Path> getEventsForQuery(ViewData query, final QueryParams queryParams,
                                          final EventRegistration eventRegistration) {
        boolean removingDefault = false;
        final Path path = query.path;
        final ImmutableTree<ViewData> maybeSubtree = queryTree.subtree(path);

        final List<QueryParams> removedSpecs = new ArrayList<QueryParams>();
        Iterator<QueryParams> itr = query.getQueries().iterator();
        while (itr.hasNext()) {
            QueryParams spec = itr.next();

            // Only params with a start, end or limit target a single spec. For example, removing a
            // limited query skips every spec not equal to it, while plain params fall through and
            // are removed from all specs.
            if (queryParams != null &&
                    (queryParams.hasStart || queryParams.hasEnd || queryParams.hasLimit) &&
                    !spec.equals(queryParams)) {
                // a specific query is being removed, skip the other specs
                continue;
            }

            ViewProcessor processor = query.getRegistration(spec);
            processor.removeEventRegistration(eventRegistration);
            // A spec left with no registrations is dropped from the view and remembered, because
            // only dropped specs lead to unlistening below.
            if (processor.registrations.size() == 0) {
                itr.remove();
                removedSpecs.add(spec);
                // With specific params, at most one spec is expected to empty, so the loop stops
                // after the first one.
                if (queryParams != null) {
                    // don't need to loop through them all to determine listeners
                    break;
                }
            }
        }

        // Once the view has no registrations at all, it is cleared from the query tree.
        if (query.registrations.isEmpty()) {
            // remove the query for this view
            maybeSubtree.setValue(null);
        }

        // clean up the listeners
        List<Path> cancels = null;
        // Listens are reworked only when some spec was dropped and no ancestor view reports being
        // fully loaded.
        if (removedSpecs.size() > 0 && !maybeSubtree.anyAncestor(new ImmutableTree.NodePredicate<ViewData>() {
            @Override
            public boolean evaluate(ImmutableTree<ViewData> node) {
                ViewData view = node.node.value;
                return view != null && view.isFullyLoaded();
            }
        })) {
            // Walks upward and asks each ancestor view's filtered processors whether they still
            // include the key one level below that ancestor. For example, for a view at a/b with
            // an ancestor at a, the check uses key "b".
            boolean coveredByAncestor = false;
            ImmutableTree<ViewData> currentNode = maybeSubtree;
            ImmutableTree<ViewData> parent = maybeSubtree.parent;
            while (!coveredByAncestor && parent != null) {
                ViewData ancestorObject = parent.node.value;
                if (ancestorObject != null) {
                    String childKey = currentNode.key;
                    // check whether a view of the ancestor still contains this child
                    for (ViewProcessor viewProcessor : ancestorObject.getViewProcessors()) {
                        if (((FilteredView) viewProcessor).isChildInView(childKey)) {
                            coveredByAncestor = true;
                            break;
                        }
                    }
                }

                currentNode = parent;
                parent = parent.parent;
            }

            // The callback is cleared before collectEvents runs, so collectEvents sees no callback
            // and starts a new listen for the remaining specs. Only after that does the old
            // listener fire and unlisten the previous set.
            if (!query.isFullyLoaded()) {
                ViewData.Listener listener = query.callback;
                query.callback = null;

                cancels = collectEvents(maybeSubtree);

                if (listener != null) {
                    listener.fire();
                }
            }

            // When an ancestor still covers this child, no paths are returned, even though the
            // listen was reworked above.
            if (coveredByAncestor) {
                // Shouldn't unlisten if we are still under a tag of which we are listening
                cancels = null;
            }
        }

        return cancels;
    }

    /**
     * Starts listens for the views in the tree and collects the paths to raise events for.
     */
    private List<Path> collectEvents(ImmutableTree<ViewData> tree) {
        final List<Path> events = new ArrayList<Path>();
        ViewData queryNode = tree.node.value;
        // Only a view without a callback gets a listen, so calling this again on the same tree
        // does not register duplicates.
        if (queryNode != null && !queryNode.hasCallback()) {
            ViewData.Listener listener;
            if (this.listenProvider != null) {
                // create a listener if we need to listen on the cloud
                final Path path = queryNode.path;
                // The query set is copied at listen time, so later spec changes on the view do not
                // alter what this listen and its remover refer to.
                final Set<QueryParams> queries = new HashSet<QueryParams>(queryNode.getQueries());
                final ViewData viewData = queryNode;
                final Boolean hasDefault = queryNode.hasDefaultQuery();

                // The remover becomes the view's callback, and its removed flag lets the
                // completion callback know an unlisten already happened.
                final ListenRemover remover = new ListenRemover(queries, queryNode);

                listener = remover;

                Firebase.ListenFailedListener completionListener = new Firebase.ListenFailedListener() {
                    @Override
                    public void onListenFailed(FirebaseError error) {
                        // On failure, every registration of every processor gets its cancel
                        // runnable on its event target. The view's specs are then removed by
                        // calling getEventsForQuery with null params and registration, so no
                        // single spec is targeted.
                        if (error != null) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Adding a listener failed for " + viewData.path, null);
                            }

                            for (ViewProcessor viewProcessor : viewData.getViewProcessors()) {
                                EventRaiser eventRaiser = viewProcessor.eventRaiser;
                                Iterator<EventRegistration> registrations = viewProcessor.registrations.iterator();
                                while (registrations.hasNext()) {
                                    eventRaiser.eventTarget.execute(registrations.next().getCancelEventRunnable(error));
                                }
                            }
                            // drop the registrations of the failed view
                            getEventsForQuery(viewData, null, null);
                        } else {
                            // the listen succeeded and was not removed in the meantime
                            if (!remover.removed) {
                                // A listen that covers a default query marks the whole path
                                // complete. Otherwise each listened filtered processor is cleared.
                                if (hasDefault) {
                                    setQueriesComplete(path, true);
                                } else {
                                    for (QueryParams queryParams : queries) {
                                        ViewProcessor processor = viewData.getRegistration(queryParams);
                                        if (processor != null) {
                                            processor.clear();
                                        }
                                    }
                                }
                            }
                        }
                    }
                };

                ListenProvider provider = this.listenProvider;
                Set<QueryParams> listenQueries = new HashSet<QueryParams>(queryNode.getQueries());
                String pathString = queryNode.path.toString();
                if (provider.logger.isDebugEnabled()) {
                    provider.logger.debug("Listening on " + pathString + " for " + listenQueries, null);
                }
                // Outstanding listens are kept per path string, with a nested map keyed by the
                // query set.
                Map listens = provider.listens.get(pathString);
                if (listens == null) {
                    listens = new HashMap();
                    provider.listens.put(pathString, listens);
                }
                // A listen for an equal query set at the same path is already outstanding, so it
                // is not recorded or sent again.
                if (listens.get(listenQueries) != null) {
                    if (provider.logger.isDebugEnabled()) {
                        provider.logger.debug("Duplicate listen not sent for " + pathString + " / " + listenQueries,
                                null);
                    }
                } else {
                    if (provider.logger.isDebugEnabled()) {
                        provider.logger.debug("Adding listen params: " + listenQueries, null);
                    }
                    listens.put(listenQueries, new ListenProvider.OutstandingListen(completionListener, listenQueries));
                    // The listen is recorded as outstanding whether or not the provider is
                    // connected, but it is only sent right away when connected.
                    if (provider.connected) {
                        provider.sendListen(pathString, listenQueries, completionListener);
                    }
                }
            } else {
                // Without a provider, a no-op callback still marks the view as having a callback,
                // which stops later calls from revisiting it.
                listener = new ViewData.Listener() {
                    @Override
                    public void fire() {
                        // do nothing
                    }
                };
            }
            queryNode.callback = listener;
        }

        // A default query yields one path for the whole view, and its subtree is not descended
        // into. Otherwise, each child key in any processor's event cache yields one path,
        // deduplicated by name (two processors both caching "x" under a give a/x once), and child
        // subtrees are then collected recursively.
        if (queryNode != null && queryNode.hasDefaultQuery()) {
            events.add(queryNode.path);
        } else {
            if (queryNode != null) {
                Set<String> addedChildren = new HashSet<String>();
                for (ViewProcessor viewProcessor : queryNode.getViewProcessors()) {
                    ChildrenNode childrenNode = (ChildrenNode) viewProcessor.getEventCache();
                    for (Map.Entry<ChildKey, Node> entry : childrenNode) {
                        String childName = entry.getKey().name;
                        if (!addedChildren.contains(childName)) {
                            addedChildren.add(childName);
                            events.add(queryNode.path.child(childName));
                        }
                    }
                }
            }

            tree.forEachChild(new ImmutableTree.NodeVisitor<ViewData>() {
                @Override
                public void visit(ImmutableTree<ViewData> child) {
                    events.addAll(collectEvents(child));
                }
            });

        }

        return events;
    }

    /**
     * Descends as far as existing children match the path and yields true as soon as a node on the
     * way is flagged. Example: with true set at "a", "a/b/c" yields true whether or not "a/b"
     * exists unflagged. Without a flagged node on the way, the result is false.
     */
    private static boolean isFullyComplete(final ImmutableTree<Boolean> tree, Path relativePath) {
        TreeNode<Boolean> currentNode = tree.node;
        String front = relativePath.getFront();
        while (front != null) {
            if (currentNode.value != null && currentNode.value) {
                return true;
            }
            // The descent follows only children that exist, so a path running past the tree stops
            // at the deepest matching node.
            TreeNode<Boolean> child = currentNode.children.containsKey(front) ? currentNode.children.get(front) : null;
            if (child == null) {
                break;
            }
            relativePath = relativePath.popFront();
            front = relativePath.getFront();
            currentNode = child;
        }
        // Reached when the path is exhausted or the next child is missing, so the answer comes
        // from the last node visited.
        return currentNode.value != null && currentNode.value;
    }

    /**
     * Raises events for all data in the affectedQueries locations as if the data changed.
     *
     * @param affectedQueries A list of the paths whose data we should use to raise the events
     */
    public final void raiseEvents(final Path atRelativePath, final List<Path> affectedQueries) {
        if (this.logger.isDebugEnabled()) {
            logger.debug("Raising events for " + atRelativePath.toString(), null);
        }

        // Each affected path is flagged true. Below, computeDiff evaluates its arguments left to
        // right, so it receives the old serverCache before the field is reassigned to the current
        // write snapshot, and the next raise diffs from this point.
        final ImmutableTree<Boolean> completeTree = new ImmutableTree<Boolean>();
        for (Path query : affectedQueries) {
            completeTree.subtree(query).setValue(true);
        }

        // diff the previous server data against the current one and apply the changes to the views
        ViewDiffer.computeDiff(this.serverCache, this.serverCache = this.writeTree.snapshot,
                atRelativePath, this.queryTree, new ViewDiffer.DiffListener() {
                    @Override
                    public void onDiff(final Path relativePath,
                                       Node completeServerCache,
                                       List<Change> events) {
                        if (SyncTree.this.logger.isDebugEnabled()) {
                            String eventsString = events == null ? "null changes" : events.toString();
                            SyncTree.this.logger.debug("Doing onDiff with changes: " + eventsString, null);
                        }

                        // Paths inside the raised root get special handling when the complete tree
                        // covers them: they are marked incomplete while the changes apply, then
                        // marked complete again.
                        if (atRelativePath.contains(relativePath)) {
                            boolean setCompleteForThisRoot = isFullyComplete(completeTree, relativePath);

                            // Mark the queries incomplete while the changes are applied
                            if (setCompleteForThisRoot) {
                                setQueriesComplete(relativePath, false);
                            }

                            if (events != null) {
                                // Changes go only to the view stored exactly at the diffed path.
                                // Views elsewhere receive their own onDiff calls.
                                ViewData queryNode = queryTree.subtree(relativePath).node.value;
                                if (queryNode != null) {
                                    for (ViewProcessor viewProcessor : queryNode.getViewProcessors()) {
                                        viewProcessor.applyChanges(completeServerCache, events);
                                    }
                                }
                            }


                            // If we marked it as complete to start with, mark it again to revert the fact we
                            // ran the events with complete = false
                            if (setCompleteForThisRoot) {
                                setQueriesComplete(relativePath, true);
                            }

                        } else {
                            // Paths outside the raised root apply their changes without any
                            // completion toggling.
                            if (events != null) {
                                ViewData queryNode = queryTree.subtree(relativePath).node.value;
                                if (queryNode != null) {
                                    for (ViewProcessor viewProcessor : queryNode.getViewProcessors()) {
                                        viewProcessor.applyChanges(completeServerCache, events);
                                    }
                                }
                            }
                        }
                    }
                }
        );

        // The root itself is marked complete at the end when an affected path covers it, after all
        // views have applied their changes.
        if (isFullyComplete(completeTree, atRelativePath)) {
            setQueriesComplete(atRelativePath, true);
        }

    }


    /**
     * Collects the nodes and paths to raise events for when the given snapshot arrives at the path.
     */
    public final List<NodeWithPath> getEventsForSnapshot(Path path, Node snap, SnapshotHolder writesCache) {
        // The walk starts at the path's parent and moves toward the root, and subtree always stays
        // one step below parentNode.
        ImmutableTree<ViewData> subtree = queryTree.subtree(path);
        ImmutableTree<ViewData> parentNode = subtree.parent;

        List<NodeWithPath> events = new ArrayList<NodeWithPath>();
        while (parentNode != null) {
            ViewData parentQueries = parentNode.node.value;
            if (parentQueries != null) {
                // An ancestor with a default query already covers this location, so the result
                // becomes exactly the whole snapshot at the path and the walk stops.
                if (parentQueries.hasDefaultQuery()) {
                    events = new ArrayList<NodeWithPath>();
                    events.add(new NodeWithPath(snap, path));
                    break;
                } else {
                    // A filtered ancestor classifies the key of the step just below it. In view or
                    // entering replaces the result with the snapshot at the path and stops.
                    // Leaving adds an empty node at the path and keeps walking.
                    Map<ChildKey, ViewChangeType> changes = getViewChanges(path, parentQueries, snap, writesCache);
                    ChildKey childKey = ChildKey.fromString(subtree.key);
                    if (changes.containsKey(childKey)) {
                        ViewChangeType changeType = changes.get(childKey);
                        if (changeType == ViewChangeType.IN_VIEW ||
                                changeType == ViewChangeType.ENTERING_VIEW) {
                            events = new ArrayList<NodeWithPath>();
                            events.add(new NodeWithPath(snap, path));
                            break;
                        } else if (changeType == ViewChangeType.LEAVING_VIEW) {
                            events.add(new NodeWithPath(EmptyNode.empty(), path));
                        }
                    }
                }
            }

            subtree = parentNode;
            parentNode = parentNode.parent;

        }

        // Because && binds tighter than ||, descent happens unless there is exactly one event and
        // that event's node or the snapshot is empty. No events descends; one leaving event, which
        // carries an empty node, stops here; one non-empty event with a non-empty snapshot still
        // descends and adds more events.
        if (events.size() != 1 || !events.get(0).node.isEmpty() && !snap.isEmpty()) {
            subtree = this.queryTree.subtree(path);
            ViewData maybeHasDefault = subtree.node.value;
            // A view at the path itself either takes the whole snapshot (default query) or is
            // split by its filters. With no view there, the descendant views are searched instead.
            if (maybeHasDefault != null) {
                if (maybeHasDefault.hasDefaultQuery()) {
                    events.add(new NodeWithPath(snap, path));
                } else {
                    List<NodeWithPath> newEvents = getEventsForView(maybeHasDefault, subtree, snap, writesCache);
                    events.addAll(newEvents);
                }
            } else {
                List<NodeWithPath> newEvents = getEventsForNode(snap, subtree, writesCache);
                events.addAll(newEvents);
            }
        }

        return events;
    }

    /**
     * Finds views at or below the tree node. A default view takes the snapshot whole, a filtered
     * view is split by getEventsForView, and a node with no view recurses into each child subtree
     * with the matching child of snap.
     */
    private List<NodeWithPath> getEventsForNode(final Node snap, ImmutableTree<ViewData> tree,
                                                final SnapshotHolder writesCache) {
        List<NodeWithPath> events;

        ViewData queries = tree.node.value;

        if (queries != null) {
            if (queries.hasDefaultQuery()) {
                events = Arrays.asList(new NodeWithPath(snap, tree.getPath()));
            } else {
                events = getEventsForView(queries, tree, snap, writesCache);
            }
        } else {
            events = new ArrayList<NodeWithPath>();

            final List<NodeWithPath> collectedEvents = events;
            tree.forEachChild(new ImmutableTree.NodeVisitor<ViewData>() {
                @Override
                public void visit(ImmutableTree<ViewData> child) {
                    // A leaf snapshot has no children, so every descendant view receives an empty
                    // node.
                    Node childSnap = snap.isLeafNode() ? EmptyNode.empty()
                            : snap.getImmediateChild(ChildKey.fromString(child.key));
                    List<NodeWithPath> childEvents = getEventsForNode(childSnap, child, writesCache);
                    collectedEvents.addAll(childEvents);
                }
            });
        }

        return events;
    }

    /**
     * Splits the snapshot by the view's combined classification. Children that are in view or
     * entering are gathered into one snapshot. A leaving child gets an empty event at its path
     * plus whatever the views below it produce. Any other classification, such as out of view,
     * contributes only the events from views below it.
     */
    private List<NodeWithPath> getEventsForView(ViewData queries, ImmutableTree<ViewData> tree, Node snap,
                                                SnapshotHolder writesCache) {
        Path path = queries.path;

        Map<ChildKey, ViewChangeType> changes = getViewChanges(path, queries, snap, writesCache);
        Node eventSnap = EmptyNode.empty();

        Iterator<Map.Entry<ChildKey, ViewChangeType>> iterator = changes.entrySet().iterator();
        List<NodeWithPath> events = new ArrayList<NodeWithPath>();
        while (iterator.hasNext()) {
            Map.Entry<ChildKey, ViewChangeType> entry = iterator.next();
            ChildKey childKey = entry.getKey();
            ViewChangeType changeType = entry.getValue();

            final Path childPath = new Path(childKey.name);
            if (changeType == ViewChangeType.IN_VIEW ||
                    changeType == ViewChangeType.ENTERING_VIEW) {
                eventSnap = eventSnap.updateChild(childPath, snap.getImmediateChild(childKey));
            } else if (changeType == ViewChangeType.LEAVING_VIEW) {
                events.add(new NodeWithPath(EmptyNode.empty(), path.child(childKey.name)));
                List<NodeWithPath> remote = getEventsForNode(snap.getChild(childPath),
                        tree.subtree(childPath), writesCache);
                events.addAll(remote);
            } else {
                List<NodeWithPath> remote =
                        getEventsForNode(snap.getChild(childPath), tree.subtree(childPath), writesCache);
                events.addAll(remote);
            }
        }

        // The gathered in-view snapshot is always placed first, at the view's own path, even when
        // no child was in view and it is empty.
        events.add(0, new NodeWithPath(eventSnap, path));
        return events;
    }

    /**
     * Merges the per-child classification from every filtered processor of the view. In view
     * always wins, the first classification seen is kept, and two different ones become in view.
     * For example, entering from one processor and leaving from another gives IN_VIEW.
     */
    private Map<ChildKey, ViewChangeType> getViewChanges(
            Path path,
            final ViewData queries,
            final Node snap,
            SnapshotHolder writesCache) {

        final Map<ChildKey, ViewChangeType> changeMap = new HashMap<ChildKey, ViewChangeType>();
        for (ViewProcessor viewProcessor : queries.getViewProcessors()) {
            FilteredView view = (FilteredView) viewProcessor;
            Map<ChildKey, ViewChangeType> viewChanges = view.computeChanges(path, snap, writesCache);
            for (Map.Entry<ChildKey, ViewChangeType> entry : viewChanges.entrySet()) {
                ChildKey key = entry.getKey();
                ViewChangeType v1 = entry.getValue();
                if (v1 == ViewChangeType.IN_VIEW) {
                    changeMap.put(key, ViewChangeType.IN_VIEW);
                } else if (!changeMap.containsKey(key)) {
                    changeMap.put(key, v1);
                } else {
                    ViewChangeType v2 = changeMap.get(key);
                    if (v2 != v1) {
                        changeMap.put(key, ViewChangeType.IN_VIEW);
                    }
                }
            }
        }

        // Children of the snapshot that no processor reported are marked out of view, so every
        // child of a non-leaf snapshot ends up with an entry.
        if (!snap.isLeafNode()) {
            // Children not reported by any view are out of view
            ((ChildrenNode) snap).forEachChild(new ChildrenNode.ChildVisitor() {
                @Override
                public void visitChild(ChildKey key, Node childNode) {
                    if (!changeMap.containsKey(key)) {
                        changeMap.put(key, ViewChangeType.OUT_OF_VIEW);
                    }
                }
            });
        }

        return changeMap;
    }

    /**
     * Notifies the views at and below the path that their queries are complete.
     */
    private void setQueriesComplete(Path path, boolean isComplete) {
        if (logger.isDebugEnabled()) {
            logger.debug("Marking queries complete for " + path.toString(), null);
        }

        // The isComplete flag is passed only to traverse, together with true. Each visited
        // ViewData, if present, gets notifyAllViews.
        queryTree.subtree(path).traverse(new ImmutableTree.NodeVisitor<ViewData>() {
            @Override
            public void visit(ImmutableTree<ViewData> tree) {
                ViewData query = tree.node.value;

                if (logger.isDebugEnabled()) {
                    logger.debug("Marking queryMap complete:" + query, null);
                }

                if (query != null) {
                    query.notifyAllViews();
                }
            }
        }, isComplete, true);
    }

    /**
     * The callback that undoes one listen. It keeps the query set that was listened and the view
     * it belongs to.
     */
    final class ListenRemover implements ViewData.Listener {
        public Boolean removed;

        final Set listenSet;
        final ViewData query;

        ListenRemover(Set listenSet, ViewData query) {
            this.listenSet = listenSet;
            this.query = query;
            this.removed = false;
        }

        @Override
        public void fire() {
            assert !listenSet.isEmpty();
            // Setting removed before the unlisten stops a later successful completion callback
            // from marking this view complete.
            removed = true;
            ListenProvider provider = SyncTree.this.listenProvider;
            String pathString = query.path.toString();
            Set queries = listenSet;
            if (provider.logger.isDebugEnabled()) {
                provider.logger.debug("unlistening on " + pathString, null);
            }
            // The "u" action, carrying the path as "p" and the query list as "q", is sent only
            // when the provider had this listen recorded and is connected.
            if (provider.removeListen(pathString, queries) != null && provider.connected) {
                Map<String, Object> request = new HashMap<String, Object>();
                request.put("p", pathString);
                request.put("q", QueryParams.toObjectList(queries));
                provider.sendAction("u", request, null);
            }
        }
    }

    /**
     * Applies a local write to the local data ahead of the server, and returns the changes it
     * makes at its path.
     */
    public final List<Change> applyUserOverwrite(Path path, Node node, long writeId) {
        // The value at the path is read before the write so the changes can be computed between
        // the old and new contents.
        Node before = this.writeTree.nodeAt(path);
        this.writeTree.setNodeAt(path, node);
        // The next id is derived from the given writeId rather than incremented, so a write id of
        // 7 leaves nextWriteId at 8.
        this.nextWriteId = writeId + 1;
        // Only the write tree is changed here; serverCache is left alone, so the next raiseEvents
        // diff still includes this write. A null result from the computer becomes an empty list.
        List<Change> changes = ChangeComputer.compute(before, this.writeTree.nodeAt(path));
        return changes != null ? changes : new ArrayList<Change>();
    }

    public final List<Event> generateEvents(List<Change> changes) {
        List<Event> events = new ArrayList<Event>();
        for (Change change : changes) {
            // One Event per change, in the order given.
            events.add(new Event(change));
        }
        return events;
    }
}
