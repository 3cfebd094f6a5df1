/*
 * Contract for AsyncExecutor tasks: prepare runs on the submitting thread, call on a pool thread,
 * then deliver on the main thread with call's result or null.
 */
package app.task;

import java.util.concurrent.Callable;

public interface ResultTask<R> extends Callable<R> {

	void prepare();

	void deliver(R result);


}
