/*
 * Runs a task off the main thread in the style of AsyncTask. execute calls onPreExecute, queues
 * doInBackground on one shared worker thread, then posts onPostExecute to the main looper. Status
 * moves from PENDING to RUNNING to FINISHED, and each task runs only once.
 */
package common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask's contract: onPreExecute on the caller, doInBackground on a worker, onPostExecute on
 * the main looper; neither of the last two runs once cancel was called.
 */
public abstract class BackgroundTask<P, Q, R> {
	public enum TaskStatus {
		PENDING, RUNNING, FINISHED
	}

	/** Runs the tasks one after the other, as AsyncTask's serial executor does. */
	public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Volatile because the worker and main threads read flags that other threads set.
	 */
	private volatile TaskStatus status = TaskStatus.PENDING;
	private volatile boolean cancelled;

	public abstract R doInBackground(P... params);

	public void onPreExecute() {
	}

	public void onPostExecute(R result) {
	}

	public void onProgressUpdate(Q... values) {
	}

	public final TaskStatus getStatus() {
		return status;
	}

	/**
	 * Only sets the flag: a running doInBackground is never interrupted, whatever the argument,
	 * and the result is always true.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return true;
	}

	@SafeVarargs
	public final BackgroundTask<P, Q, R> execute(final P... params) {
		// A second execute throws, even after FINISHED.
		if (status != TaskStatus.PENDING)
			throw new IllegalStateException("Cannot execute task: " + status);
		status = TaskStatus.RUNNING;
		onPreExecute();
		// Covers a cancel made inside onPreExecute; the task then finishes without being queued.
		if (cancelled) {
			status = TaskStatus.FINISHED;
			return this;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final R result = cancelled ? null : doInBackground(params);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (!cancelled)
							onPostExecute(result);
						// Set on the main thread after onPostExecute, also when cancelled, so
						// getStatus reads RUNNING until then.
						status = TaskStatus.FINISHED;
					}
				});
			}
		});
		return this;
	}
}
