/*
 * Implementations choose the executor; AsyncTaskExecManager.build returns the thread-pool one.
 */
package com.cyrarex.kakalib.common.executor;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks, such as the decode tasks of the scan controller.
 */
public interface AsyncTaskExecInterface {
	public <T> void execute(AsyncTask<T, ?, ?> task, T... params);
}
