/*
 * Runs AsyncTasks on a shared pool of its own instead of the platform default on Honeycomb and
 * later, and falls back to plain execute on older platforms. Pool threads are named "AsyncTask #"
 * followed by a running counter.
 */
package com.evdelia.library.async;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor {

	private static final int corePoolSize = 10;
	private static final int maximumPoolSize = 128;
	/**
	 * Threads beyond the 10 core ones stop after 5 idle seconds.
	 */
	private static final int keepAliveSeconds = 5;
	private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
	/**
	 * The queue holds at most 10 tasks. The first 10 tasks get core threads, the next 10 wait in
	 * the queue, and later ones start extra threads up to 128; for example, the 21st task starts
	 * thread 11. Past that, the default policy throws RejectedExecutionException.
	 */
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(
			corePoolSize);
	private static final ThreadFactory threadFactory = new NamedThreadFactory();
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
													keepAliveSeconds, keepAliveUnit, workQueue, threadFactory);


	@SuppressLint("NewApi")
	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> runTask(AsyncTask<Params, Progress, Result> task, Params... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executor, params);
		} else {
			task.execute(params);
		}
		return task;
	}

	private static final class NamedThreadFactory implements ThreadFactory {

		/**
		 * Starts at 1, so the first thread is named "AsyncTask #1".
		 */
		private final AtomicInteger mCount = new AtomicInteger(1);

		NamedThreadFactory() {
		}

		@Override
		public final Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #"
					+ mCount.getAndIncrement());
		}
	}

}
