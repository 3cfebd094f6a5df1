/*
 * Reports created, updated or deleted items of type V as lists.
 */
package app.chat.settings;

import java.util.List;

public interface ChangeListener<V> {
    void onCreated(List<V> items);

    void onUpdated(List<V> items);

    void onDeleted(List<V> items);
}
