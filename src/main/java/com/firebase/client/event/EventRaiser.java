package com.firebase.client.event;

import com.firebase.client.TaskExecutor;
import com.firebase.client.core.CoreContext;
import com.firebase.client.runtime.ComponentLogger;

import java.util.List;

public final class EventRaiser {

    private ComponentLogger logger;

    public TaskExecutor listener;

    public EventRaiser(CoreContext context) {
        this.logger = context.getLogger("EventRaiser");
    }

    /**
     * logger and listener are used without null checks. Each generator's runnable goes to listener
     * in list order.
     */
    final void raiseEvents(List<EventGenerator> generators) {
        if (logger.isDebugEnabled()) {
            // Building the message is skipped when debug is off.
            logger.debug("Raising " + generators.size() + " event(s)", null);
        }

        for (int i = 0; i < generators.size(); i++) {
            EventGenerator generator = generators.get(i);
            listener.execute(generator.processor.getEventRunnable(generator));
        }
    }
}
