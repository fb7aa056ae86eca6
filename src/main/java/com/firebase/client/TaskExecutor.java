/*
 * Accepts runnable tasks through execute and exposes a flush step.
 */
package com.firebase.client;

public interface TaskExecutor {
    public void execute(Runnable r);
    public void flush();
}
