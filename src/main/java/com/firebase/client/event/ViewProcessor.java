/*
 * Keeps the state a query's listeners have seen and turns incoming changes into events for them. A
 * subclass supplies filterChanges, which decides which changes the query lets through.
 * applyChanges then pairs each surviving change with every registration that handles its type, and
 * hands the whole list to the event raiser in one call. query and eventRaiser must be set before
 * applyChanges can raise anything. clear and notifyView switch value events off and on.
 */
package com.firebase.client.event;

import com.firebase.client.BaseQuery;
import com.firebase.client.core.EventRegistration;
import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The view of one query at one location: what its listeners have seen, and the registrations
 * that receive its events.
 */
public abstract class ViewProcessor {

    public BaseQuery query;
    public EventRaiser eventRaiser;
    public final List<EventRegistration> registrations = new ArrayList<EventRegistration>();
    /** The data the listeners have seen. */
    protected Node viewSnapshot = EmptyNode.empty();
    /** Value events are raised only once the view's data is complete. */
    protected boolean valueEventsEnabled = false;

    /** A null registration removes them all. */
    public final void removeEventRegistration(EventRegistration registration) {
        // Removal goes through the iterator, so the list can shrink during the loop without a
        // ConcurrentModificationException.
        Iterator<EventRegistration> it = registrations.iterator();
        while (it.hasNext()) {
            if (registration == null || registration.matches(it.next())) {
                it.remove();
            }
        }
    }

    public final Node getEventCache() {
        return viewSnapshot;
    }

    /** Filters the changes through the query and raises what is left to each registration. */
    public final void applyChanges(Node completeServerCache, List<Change> changes) {
        List<Change> filtered = filterChanges(completeServerCache, changes);
        // A null filter result, or no raiser set, ends the call without raising anything.
        if (filtered == null || eventRaiser == null) {
            return;
        }
        // Generators are ordered change by change: every registration's event for the first change
        // comes before any event for the second.
        List<EventGenerator> generators = new ArrayList<EventGenerator>();
        for (Change change : filtered) {
            for (EventRegistration registration : registrations) {
                if (registration.isEventTypeSupported(change.type)) {
                    generators.add(registration.createEvent(change, query));
                }
            }
        }
        eventRaiser.raiseEvents(generators);
    }

    public final void clear() {
        // Returns to the empty snapshot and holds back value events until notifyView runs again.
        viewSnapshot = EmptyNode.empty();
        valueEventsEnabled = false;
    }

    /** The view's data became complete: value events may follow. */
    public final void notifyView() {
        valueEventsEnabled = true;
    }

    protected abstract List<Change> filterChanges(Node node, List<Change> changes);
}
