/*
 * Wraps one Change so it can be queued and handed on later; the change is fixed at construction.
 */
package com.firebase.client.utilities.event;

import com.firebase.client.event.Change;

/**
 * A change to be raised to listeners once the write that caused it is settled.
 */
public final class Event {

    public final Change change;

    public Event(Change change) {
        this.change = change;
    }
}
