package com.obtezo.appStatistics.task;

import android.os.Handler;

/**
 * Base of the upload tasks: start() runs run() on a background thread, since the tasks do
 * network I/O, which Android forbids on the main thread.
 */
public abstract class UploadTask {

	/**
	 * @param handler the ZYAgentShadow handler that starts the task
	 */
	public UploadTask(Handler handler) {
	}

	protected abstract void run();

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UploadTask.this.run();
			}
		}).start();
	}
}
