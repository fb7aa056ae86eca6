package com.firebase.client.runtime;

import com.firebase.client.Firebase;
import com.firebase.client.Scheduler;
import com.firebase.client.core.CoreContext;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of Scheduler that uses a ScheduledThreadPoolExecutor
 * with a single worker thread.
 */
public final class DefaultRunLoop implements Scheduler {

  private ScheduledThreadPoolExecutor executor;
  private ComponentLogger logger;

  public DefaultRunLoop(CoreContext ctx) {
    final ThreadFactory workerFactory = new WorkerThreadFactory();

    // One worker thread, so posted and scheduled tasks run one at a time, in turn.
    this.executor = new ScheduledThreadPoolExecutor(1, workerFactory);
    this.executor.setKeepAliveTime(3, TimeUnit.SECONDS);

    this.logger = ctx.getLogger("DefaultRunLoop");
  }

  @Override
  public final void post(final Runnable task) {
    // Whatever the task throws, Errors included, is caught and logged here; the executor would
    // otherwise keep it in the future that execute makes and drop it.
    this.executor.execute(new Runnable() {
      @Override
      public final void run() {
        try {
          task.run();
        } catch (Throwable e) {
          // Log exceptions thrown by the task
          logger.error("Uncaught exception in Firebase runloop ("
                  + Firebase.getVersion()
                  + "). Please report to support@vendor.example", e);
        }
      }
    });
  }

  @Override
  public final ScheduledFuture schedule(final Runnable task, long delayInMS) {

    // Catching inside the wrapper means a failing task is logged rather than held silently in the
    // returned future. That future then completes normally.
    return this.executor.schedule(new Runnable() {
      @Override
      public final void run() {
        try {
          task.run();
        } catch (Throwable e) {
          // Log exceptions thrown by the task
          logger.error("Uncaught exception in Firebase runloop ("
                  + Firebase.getVersion()
                  + "). Please report to support@vendor.example", e);
        }
      }
    }, delayInMS, TimeUnit.MILLISECONDS);
  }

  @Override
  public final void shutdown() {
    this.executor.setCorePoolSize(0);
  }

  private final class WorkerThreadFactory implements ThreadFactory {

    ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    @Override
    public final Thread newThread(Runnable r) {
      Thread t = this.defaultFactory.newThread(r);
      t.setName("FirebaseWorker");
      // As a daemon thread, the worker never keeps the JVM alive on its own.
      t.setDaemon(true);
      // This logs throwables that escape the task wrappers, such as Errors from posted tasks.
      t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
        @Override
        public final void uncaughtException(Thread t, Throwable e) {
          // Log exceptions that escape the worker thread
          logger.error("Uncaught exception in Firebase runloop ("
                  + Firebase.getVersion()
                  + "). Please report to support@vendor.example", e);
        }
      });
      return t;
    }
  }
}
