/*
 * Minimal queue contract: offer, poll, clear and an emptiness check, where poll may throw any
 * Throwable.
 */
package queue;

public interface SimpleQueue<T> {
    boolean offer(T t);

    T poll() throws Throwable;

    void clear();

    boolean isEmpty();
}
