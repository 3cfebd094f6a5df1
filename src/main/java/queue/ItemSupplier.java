/*
 * Supplier specialization, usable as a lambda that yields one item per get call.
 */
package queue;

import java.util.function.Supplier;

@FunctionalInterface
public interface ItemSupplier<T> extends Supplier<T> {
    T get();
}
