package com.qihoo.update;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the engine's update queries, one after another, off the main thread.
 */
public class UpdateHelper {

	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public ExecutorService getExecutor() {
		return executor;
	}
}
