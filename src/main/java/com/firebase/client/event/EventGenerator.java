/*
 * Pairs an event type with the registration that EventRaiser asks for a runnable; viewData is
 * public and is set outside the constructor.
 */
package com.firebase.client.event;

import com.firebase.client.SnapshotData;
import com.firebase.client.core.EventTypes;
import com.firebase.client.core.EventRegistration;

public final class EventGenerator {

    private EventTypes.EventType eventType;

    EventRegistration registration;

    public SnapshotData viewData;

    public EventGenerator(
        EventTypes.EventType eventType,
        EventRegistration registration) {
        this.eventType = eventType;
        this.registration = registration;
    }
}
