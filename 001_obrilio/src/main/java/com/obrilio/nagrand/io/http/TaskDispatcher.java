/*
 * Worker loop that blocks on the shared queue, runs each task and logs RuntimeExceptions, so one
 * failing task does not end the thread.
 */
package com.obrilio.nagrand.io.http;

import java.util.concurrent.BlockingQueue;

/**
 * 任务分发线程：从共享队列中逐个取出任务执行，quit 后结束
 */
class TaskDispatcher extends Thread {

	private final BlockingQueue<Runnable> taskQueue;
	private volatile boolean quit = false;

	public TaskDispatcher(BlockingQueue<Runnable> taskQueue) {
		super("TaskDispatcher");
		this.taskQueue = taskQueue;
		// A dispatcher never keeps the process alive.
		setDaemon(true);
	}

	@Override
	public void run() {
		while (!quit) {
			Runnable task;
			try {
				task = taskQueue.take();
			} catch (InterruptedException e) {
				// An interrupt from quit wakes take, and the loop then sees quit and ends; any
				// other interrupt just goes back to waiting.
				continue;
			}
			try {
				task.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ends the thread once its current task, if any, has returned; queued tasks are not run.
	 */
	public void quit() {
		quit = true;
		interrupt();
	}
}
