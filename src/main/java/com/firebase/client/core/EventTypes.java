package com.firebase.client.core;

public final class EventTypes {
  /**
   * Event kinds that an EventRegistration can report support for through isEventTypeSupported.
   */
  public enum EventType {
    CHILD_ADDED, CHILD_REMOVED, CHILD_CHANGED, CHILD_MOVED, VALUE;
  }
}
