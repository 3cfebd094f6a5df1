/*
 * Runs background work on a shared pool of four threads and hands results back on the main thread.
 * submit calls the task's prepare on the caller's thread, then a TaskRunner runs call on the pool.
 * The TaskRunner posts a ResultDelivery to the main Looper, which calls deliver with the result,
 * or with null if call threw. execute runs a plain Runnable on the same pool with no delivery
 * step.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AsyncExecutor {

	private static final int NTHREDS = 4;

	/**
	 * The pool is created when the class loads and is shared by submit and execute.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(NTHREDS);

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static <R> Future<?> submit(ResultTask<R> task) {

		try {
			// prepare runs before queuing; if it throws, the task never runs, deliver is not
			// called and submit returns null.
			task.prepare();

			return executor.submit(new TaskRunner<>(mainHandler, task));
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Callers get null when prepare or submission failed, for example a rejected submit.
		return null;
	}

	public static void execute(Runnable runnable) {
		if(executor.isShutdown() || executor.isTerminated()) {
			return;
		}
		executor.execute(runnable);
	}


	/**************************
	 ********* classes ********
	 **************************/


	public static class TaskRunner<R> implements Runnable {

		private final Handler handler;
		private final ResultTask<R> task;

		public TaskRunner(Handler handler, ResultTask<R> task) {
			super();
			this.handler = handler;
			this.task = task;
		}

		public void run() {

			try {
				// If call() throws, the error is printed and deliver() gets null.
				R result = task.call();

				// Posting to the main-thread handler lets deliver touch UI state safely.
				handler.post(new ResultDelivery<>(task, result));

			} catch (Exception e) {
				e.printStackTrace();
				handler.post(new ResultDelivery<R>(task, null));
			}


		}
	}

	public static class ResultDelivery<R> implements Runnable {

		private final ResultTask<R> task;
		private final R result;

		public ResultDelivery(ResultTask<R> task, R result) {
			this.task = task;
			this.result = result;
		}

		@Override
		public void run() {
			// This runs on the main thread, after call has finished or failed.
			task.deliver(result);
		}

	}

}
