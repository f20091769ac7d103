/*
 * Lazily creates one shared cached thread pool under double-checked locking on the class; the pool
 * starts threads on demand and reuses idle ones.
 */
package com.calbedor.dealers.im.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

	private static ExecutorService executorService;

	public static ExecutorService getInstance() {

		if (executorService == null) {
			synchronized (ThreadPool.class) {
				if (executorService == null) {

					executorService = Executors.newCachedThreadPool();

				}
			}
		}

		return executorService;
	}

}
