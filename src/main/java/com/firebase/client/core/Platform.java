package com.firebase.client.core;

import com.firebase.client.BaseQuery;
import com.firebase.client.FirebaseError;
import com.firebase.client.event.Change;
import com.firebase.client.event.EventGenerator;

/**
 * Per-platform hooks that build event generators and runnables and say which event types are
 * handled.
 */
public abstract class Platform {
    public abstract EventGenerator createPersistenceManager(Change change, BaseQuery query);
    public abstract Runnable getEventRunnable( final EventGenerator registration);
    public abstract boolean matches(Platform platform);
    public abstract boolean isEventTypeSupported(EventTypes.EventType eventType);
    public abstract Runnable getPathRunnable(FirebaseError error);
}
