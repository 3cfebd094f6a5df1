/*
 * Combines Sink with RxJava's Disposable, so one object can both accept items and be cancelled.
 */
package queue;

import io.reactivex.disposables.Disposable;

public interface CancellableQueue<T> extends Sink<T>, Disposable {}
