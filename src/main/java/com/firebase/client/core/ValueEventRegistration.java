/*
 * Listener registration that handles only VALUE events. createEvent wraps the change's node in
 * SnapshotData with a new Firebase reference built from the query's spec and path. Both runnables
 * do nothing, so running an event or a cancel has no effect here.
 */
package com.firebase.client.core;

import com.firebase.client.BaseQuery;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Persistable;
import com.firebase.client.SnapshotData;
import com.firebase.client.event.Change;
import com.firebase.client.event.EventGenerator;

public final class ValueEventRegistration extends EventRegistration {
    private final Persistable repo;

    public ValueEventRegistration(Persistable repo) {
        this.repo = repo;
    }

    @Override
    public final boolean isEventTypeSupported(EventTypes.EventType eventType) {
        return eventType == EventTypes.EventType.VALUE;
    }

    @Override
    public final boolean matches(EventRegistration other) {
        // Two registrations match only when both are value registrations and their repo objects
        // are equal.
        return other instanceof ValueEventRegistration && ((ValueEventRegistration) other).repo.equals(this.repo);
    }

    @Override
    public final EventGenerator createEvent(Change change, BaseQuery query) {
        Firebase ref = new Firebase(query.getSpec(), query.getPath());
        EventGenerator result = new EventGenerator(EventTypes.EventType.VALUE, this);
        // The event carries the changed node paired with a reference to the query's location.
        result.viewData = new SnapshotData(ref, change.node);
        return result;
    }

    @Override
    public final Runnable getEventRunnable(EventGenerator eventGenerator) {
        return new Runnable() {
            @Override
            public final void run() {
                // do nothing for value events
            }
        };
    }

    @Override
    public final Runnable getCancelEventRunnable(FirebaseError error) {
        return new Runnable() {
            @Override
            public final void run() {
                // do nothing
            }
        };
    }

    @Override
    public final String toString() {
        return "Value Event Listener";
    }
}
