// Stand-in for the embedded SDK's native object store (the "mxisdkcore" library and the server data
// it mirrors): an in-memory store of users, binders and the items inside them.
package com.belrazo.isdk.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Objects (users, binders, org groups, teams) keyed by object id; each holds its own properties
 * under the empty item key and its items (members, feeds, comments, files, pages, todos, flows...)
 * under their item ids, in creation order. Every item has a "type" property. Only
 * {@link MxRequestDispatcher} writes; the entity handles read. Writes are recorded as changes so the
 * dispatcher can push them to subscriptions.
 */
public final class MxStore {
    private static final MxStore INSTANCE = new MxStore();

    /** One recorded write: an item added, updated or deleted, or a named event on an item. */
    public static final class Change {
        public final String objectId;
        public final String itemId;
        public final String operation;
        /** The item's properties after the write, or before it for DELETE. */
        public final Map<String, Object> props;

        Change(String objectId, String itemId, String operation, Map<String, Object> props) {
            this.objectId = objectId;
            this.itemId = itemId;
            this.operation = operation;
            this.props = props;
        }
    }

    private final Map<String, LinkedHashMap<String, Map<String, Object>>> objects = new HashMap<>();
    private final List<Change> changes = new ArrayList<>();
    private long nextId = 1;
    private String currentUserId;

    private MxStore() {
    }

    public static MxStore getInstance() {
        return INSTANCE;
    }

    public synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    synchronized void setCurrentUserId(String userId) {
        currentUserId = userId;
    }

    // ---- reads ----

    private static String key(String itemId) {
        return itemId == null ? "" : itemId;
    }

    public synchronized boolean exists(String objectId, String itemId) {
        return node(objectId, itemId) != null;
    }

    public synchronized Object value(String objectId, String itemId, String key) {
        Map<String, Object> n = node(objectId, itemId);
        return n == null ? null : n.get(key);
    }

    /** A copy of the item's (or, with a null item id, the object's) properties, or null. */
    public synchronized Map<String, Object> props(String objectId, String itemId) {
        Map<String, Object> n = node(objectId, itemId);
        return n == null ? null : new LinkedHashMap<>(n);
    }

    /** Ids of the object's items of the given type, in creation order; deleted items are left out. */
    public synchronized List<String> itemIds(String objectId, String type) {
        List<String> ids = new ArrayList<>();
        LinkedHashMap<String, Map<String, Object>> items = objectId == null ? null : objects.get(objectId);
        if (items == null) {
            return ids;
        }
        for (Map.Entry<String, Map<String, Object>> e : items.entrySet()) {
            if (!e.getKey().isEmpty() && type.equals(e.getValue().get("type"))
                    && !Boolean.TRUE.equals(e.getValue().get("is_deleted"))) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    /** Ids of the object's items of the given type whose property key equals value. */
    public synchronized List<String> findItems(String objectId, String type, String key, Object value) {
        List<String> ids = new ArrayList<>();
        for (String id : itemIds(objectId, type)) {
            Object v = objects.get(objectId).get(id).get(key);
            if (value == null ? v == null : String.valueOf(value).equals(v == null ? null : String.valueOf(v))) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Ids of all objects whose own "type" property is the given type. */
    public synchronized List<String> objectIds(String type) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, LinkedHashMap<String, Map<String, Object>>> e : objects.entrySet()) {
            Map<String, Object> own = e.getValue().get("");
            if (own != null && type.equals(own.get("type"))) {
                ids.add(e.getKey());
            }
        }
        Collections.sort(ids);
        return ids;
    }

    private Map<String, Object> node(String objectId, String itemId) {
        LinkedHashMap<String, Map<String, Object>> items = objectId == null ? null : objects.get(objectId);
        return items == null ? null : items.get(key(itemId));
    }

    // ---- writes (dispatcher only) ----

    synchronized void createObject(String objectId, String type, Map<String, Object> props) {
        LinkedHashMap<String, Map<String, Object>> items = new LinkedHashMap<>();
        Map<String, Object> own = new LinkedHashMap<>(props);
        own.put("type", type);
        items.put("", own);
        objects.put(objectId, items);
        changes.add(new Change(objectId, null, "ADD", new LinkedHashMap<>(own)));
    }

    synchronized void createItem(String objectId, String itemId, String type, Map<String, Object> props) {
        Map<String, Object> n = new LinkedHashMap<>(props);
        n.put("type", type);
        objects.get(objectId).put(itemId, n);
        changes.add(new Change(objectId, itemId, "ADD", new LinkedHashMap<>(n)));
    }

    /** Sets the values (a null value removes the key) and records one UPDATE. */
    synchronized void update(String objectId, String itemId, Map<String, Object> values) {
        Map<String, Object> n = node(objectId, itemId);
        if (n == null) {
            return;
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getValue() == null) {
                n.remove(e.getKey());
            } else {
                n.put(e.getKey(), e.getValue());
            }
        }
        changes.add(new Change(objectId, itemId, "UPDATE", new LinkedHashMap<>(n)));
    }

    /**
     * Content items are kept when deleted, so feeds and handles can still name them: the item is
     * marked is_deleted, drops out of every list and its subscribers see a DELETE.
     */
    synchronized void markDeleted(String objectId, String itemId) {
        Map<String, Object> n = node(objectId, itemId);
        if (n == null || Boolean.TRUE.equals(n.get("is_deleted"))) {
            return;
        }
        n.put("is_deleted", Boolean.TRUE);
        n.put("updated_time", System.currentTimeMillis());
        changes.add(new Change(objectId, itemId, "DELETE", new LinkedHashMap<>(n)));
    }

    /** Records a named event about an item (for the flow and binder subscriptions). */
    synchronized void event(String objectId, String itemId, String name) {
        Map<String, Object> props = new HashMap<>();
        props.put("name", name);
        changes.add(new Change(objectId, itemId, "EVENT", props));
    }

    synchronized List<Change> drainChanges() {
        List<Change> drained = new ArrayList<>(changes);
        changes.clear();
        return drained;
    }
}
