/*
 * Each build() call returns a new stateless executor object, and tasks from all of them share
 * AsyncTask.THREAD_POOL_EXECUTOR.
 */
package com.cyrarex.kakalib.common.executor;

import android.os.AsyncTask;

/**
 * Builds the executor of the decode tasks: each task runs on AsyncTask's thread pool, so a long
 * decode does not wait behind other serial tasks.
 */
public class AsyncTaskExecManager {

	public AsyncTaskExecInterface build() {
		return new AsyncTaskExecInterface() {
			@Override
			public <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
				// executeOnExecutor requires API level 11 or later.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			}
		};
	}
}
