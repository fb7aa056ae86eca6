/*
 * Hands each generator's event runnable, obtained from its registration, to a shared executor.
 */
package com.firebase.client.event;

import com.firebase.client.TaskExecutor;
import com.firebase.client.core.CoreContext;
import com.firebase.client.runtime.ComponentLogger;

import java.util.List;

public final class EventRaiser {

    private ComponentLogger logger;

    public TaskExecutor eventTarget;

    /**
     * Only the logger is set here, so eventTarget must be assigned before raiseEvents is called.
     */
    public EventRaiser(CoreContext context) {
        this.logger = context.getLogger("EventRaiser");
    }

    /**
     * logger and eventTarget are used without null checks. Each generator's runnable goes to
     * eventTarget in list order.
     */
    final void raiseEvents(List<EventGenerator> generators) {
        // Checking the level first avoids building the message when debug output is off.
        if (logger.isDebugEnabled()) {
            logger.debug("Raising " + generators.size() + " event(s)", null);
        }

        for (int i = 0; i < generators.size(); i++) {
            EventGenerator generator = generators.get(i);
            eventTarget.execute(generator.registration.getEventRunnable(generator));
        }
    }
}
