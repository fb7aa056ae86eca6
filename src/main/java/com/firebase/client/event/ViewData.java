/*
 * Answers which queries and processors are registered and whether loading is complete, and can
 * tell every processor to notify its view.
 */
package com.firebase.client.event;

import com.firebase.client.core.Path;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * The query registrations at a path, each with its {@link ViewProcessor}, and an optional callback.
 */
public final class ViewData {

    public static interface Listener {
        public void fire();
    }

    public Path path;

    public Map<QueryParams, ViewProcessor> registrations;

    public Listener callback;

    public final boolean hasCallback() {
        return callback != null;
    }

    public final boolean hasDefaultQuery() {
        // Lookup goes through QueryParams.equals and hashCode, so any registration without a
        // start, end or limit counts as the default query.
        return registrations.containsKey(QueryParams.DEFAULT);
    }

    public final boolean isFullyLoaded() {
        return hasDefaultQuery() && hasCallback();
    }

    public final ViewProcessor getRegistration(QueryParams query) {
        return this.registrations.get(query);
    }

    /**
     * keySet and values are views backed by the map, so later registrations show up in them.
     */
    public final Set<QueryParams> getQueries() {
        return registrations.keySet();
    }

    public final Collection<ViewProcessor> getViewProcessors() {
        return registrations.values();
    }

    public final void notifyAllViews() {
        // Processors are notified in the map's iteration order.
        for (ViewProcessor p : registrations.values()) {
            p.notifyView();
        }
    }

    @Override
    public final String toString() {
        return registrations.keySet().toString();
    }

}
