// Stand-in for the engine SDK's pending asynchronous request (native SIP/VoIP engine SDK, not part
// of the sources).
package com.evrizo.engine.sdk.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The outcome is delivered to the completion on the main thread, unless the request was cancelled
 * first. As a Future it hands the same outcome to a caller that waits for it (get).
 */
public class AsyncTransaction<T> implements Future<AsyncResult<T>> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AsyncCompletion<T> completion;
    private volatile boolean cancelled;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile AsyncResult<T> outcome;
    private volatile Throwable failure;

    public AsyncTransaction(AsyncCompletion<T> completion) {
        this.completion = completion;
    }

    public void succeed(final T result) {
        outcome = new AsyncResult<>(result);
        done.countDown();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && completion != null) {
                    completion.onSuccess(outcome);
                }
            }
        });
    }

    public void fail(final Throwable throwable) {
        failure = throwable;
        done.countDown();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && completion != null) {
                    completion.onFailure(throwable);
                }
            }
        });
    }

    /** After this the completion is not called. */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean pending = !isDone();
        cancelled = true;
        done.countDown();
        return pending;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return cancelled || outcome != null || failure != null;
    }

    @Override
    public AsyncResult<T> get() throws InterruptedException, ExecutionException {
        done.await();
        return outcome();
    }

    @Override
    public AsyncResult<T> get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return outcome();
    }

    private AsyncResult<T> outcome() throws ExecutionException {
        if (cancelled) {
            throw new CancellationException();
        }
        if (failure != null) {
            throw new ExecutionException(failure);
        }
        return outcome;
    }
}
