// Stand-in for the engine SDK's pending asynchronous request (native SIP/VoIP engine SDK, not part
// of the sources).
package com.evrizo.engine.sdk.async;

import android.os.Handler;
import android.os.Looper;

/**
 * The outcome is delivered to the completion on the main thread, unless the request was cancelled
 * first.
 */
public class AsyncTransaction<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AsyncCompletion<T> completion;
    private volatile boolean cancelled;

    public AsyncTransaction(AsyncCompletion<T> completion) {
        this.completion = completion;
    }

    public void succeed(final T result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && completion != null) {
                    completion.onSuccess(new AsyncResult<>(result));
                }
            }
        });
    }

    public void fail(final Throwable throwable) {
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
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
    }
}
