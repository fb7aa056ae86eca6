/*
 * Carries no data; subscribers react to its type alone.
 */
package com.evdelia.library.events;

public final class MarkerEvent {

    public MarkerEvent(){}

}
