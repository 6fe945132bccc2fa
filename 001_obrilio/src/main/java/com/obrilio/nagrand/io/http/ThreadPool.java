/*
 * Runs submitted tasks on a fixed number of TaskDispatcher threads that all take from one shared
 * bounded queue. shutDown quits each dispatcher and then nulls both fields, and isShutDown reads
 * that null queue as the stopped state.
 */
package com.obrilio.nagrand.io.http;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 固定数量的任务分发线程，共享一个有界任务队列
 */
class ThreadPool {

	private BlockingQueue<Runnable> taskQueue;
	private TaskDispatcher[] taskDispatchers;

	public ThreadPool(int threadNumber) {
		taskQueue = new ArrayBlockingQueue<Runnable>(10);
		taskDispatchers = new TaskDispatcher[threadNumber];
		for (int i = 0; i < threadNumber; i++) {
			taskDispatchers[i] = new TaskDispatcher(taskQueue);
			taskDispatchers[i].start();
		}
	}

	public void execute(Runnable runnable) {
		// Once shutDown has run, both fields are null, so later tasks are dropped without an
		// error.
		if (taskQueue != null && taskDispatchers != null) {
			// put waits while the ten-slot queue is full.
			try {
				taskQueue.put(runnable);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller can still see it; the task is not
				// queued.
				Thread.currentThread().interrupt();
			}
		}
	}


	public void shutDown() {
		for (int i = 0; i < taskDispatchers.length; i++) {
			taskDispatchers[i].quit();
		}
		taskDispatchers = null;
		taskQueue = null;
	}

	public boolean isShutDown() {
		return taskQueue == null;
	}
}
