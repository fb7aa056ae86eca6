package com.firebase.client.core;

public final class EventTypes {
  /**
   * Event kinds that a Platform can report support for through isEventTypeSupported.
   */
  public enum EventType {
    CHILD_ADDED, CHILD_REMOVED, CHILD_CHANGED, CHILD_MOVED, VALUE;
  }
}
