package com.melrovia.apps.utils;

import android.content.Context;
import android.os.Handler;

/**
 * Minimal AsyncTask look-alike: execute() runs doInBackground on a new worker thread, then posts
 * onPostExecute with its result to the main looper of the context given to the constructor.
 * Progress is not supported. Each execute() starts its own thread, so tasks run in parallel.
 */
public abstract class AsyncTaskThread<Params, Progress, Result> {

	private final Handler mHandler;

	public AsyncTaskThread(Context _context) {
		mHandler = new Handler(_context.getMainLooper());
	}

	/**
	 * Runs on the worker thread. params is null when execute is called with a null array.
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * Runs on the UI thread with the value returned by doInBackground.
	 */
	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final void execute(final Params... params) {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}, "AsyncTaskThread");
		worker.start();
	}
}
