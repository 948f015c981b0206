/*
 * Creates one cached thread pool on first use and hands that same pool to every caller.
 */
package com.prisatix.help;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared thread pool for work that must stay off the UI thread (e.g. the version check).
 */
public class MyThreadFactory {

	private static ExecutorService executor;

	/**
	 * Synchronized so that two first calls on different threads cannot each create a pool.
	 */
	public static synchronized ExecutorService getInstance() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}
}
