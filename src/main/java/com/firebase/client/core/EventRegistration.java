/*
 * Declares what a view needs from each listener registration: turning a Change into an event,
 * wrapping events and cancellations in runnables, comparing registrations and filtering by event
 * type.
 */
package com.firebase.client.core;

import com.firebase.client.BaseQuery;
import com.firebase.client.FirebaseError;
import com.firebase.client.event.Change;
import com.firebase.client.event.EventGenerator;

/**
 * A listener's registration on a view: it builds the events and runnables for it and says which
 * event types it takes.
 */
public abstract class EventRegistration {
    public abstract EventGenerator createEvent(Change change, BaseQuery query);
    public abstract Runnable getEventRunnable( final EventGenerator event);
    public abstract boolean matches(EventRegistration other);
    public abstract boolean isEventTypeSupported(EventTypes.EventType eventType);
    public abstract Runnable getCancelEventRunnable(FirebaseError error);
}
