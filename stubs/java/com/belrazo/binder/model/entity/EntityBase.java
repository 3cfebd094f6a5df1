// Stand-in for the embedded SDK's entity base (a handle on one object or item of the SDK core's
// store, here the in-memory com.belrazo.isdk.core.MxStore).
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.core.MxStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * A handle: the object id (binder or user) and the item id inside it. With a null item id the
 * handle stands for the object itself. Handles hold no data; every getter reads the store, so a
 * handle always shows the latest state, and two handles on the same ids are equal.
 */
public class EntityBase {
    /** Reports the fetch of an item's content to a local path. */
    public interface OnDownloadListener {
        default void onProgressUpdate(String itemId, long bytesDownloaded, long totalBytes) {
        }

        default void onError(String itemId, int errorCode, String errorMessage) {
        }

        default void onComplete(String itemId, String destPath) {
        }
    }

    private String objectId;
    private String id;

    public EntityBase() {
    }

    public EntityBase(String objectId, String id) {
        this.objectId = objectId;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    // ---- reading the store ----

    protected static MxStore store() {
        return MxStore.getInstance();
    }

    protected boolean exists() {
        return store().exists(objectId, id);
    }

    protected Object value(String key) {
        return store().value(objectId, id, key);
    }

    protected String str(String key) {
        Object v = value(key);
        return v == null ? null : String.valueOf(v);
    }

    protected long num(String key) {
        return toLong(value(key));
    }

    protected int integer(String key) {
        return (int) toLong(value(key));
    }

    protected boolean bool(String key) {
        return toBool(value(key));
    }

    protected static long toLong(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String) {
            try {
                return Long.parseLong((String) v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    protected static boolean toBool(Object v) {
        return v instanceof Boolean ? (Boolean) v : v != null && "true".equals(String.valueOf(v));
    }

    @SuppressWarnings("unchecked")
    protected List<String> strs(String key) {
        Object v = value(key);
        if (v instanceof List) {
            List<String> result = new ArrayList<>();
            for (Object o : (List<Object>) v) {
                result.add(String.valueOf(o));
            }
            return result;
        }
        return Collections.emptyList();
    }

    @SuppressWarnings("unchecked")
    protected Map<String, Object> map(String key) {
        Object v = value(key);
        return v instanceof Map ? (Map<String, Object>) v : null;
    }

    /** The item of this object named by the key, or null when unset or gone. */
    protected <T extends EntityBase> T item(String key, Supplier<T> type) {
        return itemWithId(str(key), type);
    }

    protected <T extends EntityBase> T itemWithId(String itemId, Supplier<T> type) {
        if (itemId == null || itemId.isEmpty() || !store().exists(objectId, itemId)) {
            return null;
        }
        T e = type.get();
        e.setObjectId(objectId);
        e.setId(itemId);
        return e;
    }

    /** Handles on this object's items of the given store type, in creation order. */
    protected <T extends EntityBase> List<T> items(String storeType, String parentKey, String parentId,
            Supplier<T> type) {
        List<T> result = new ArrayList<>();
        List<String> ids = parentKey == null ? store().itemIds(objectId, storeType)
                : store().findItems(objectId, storeType, parentKey, parentId);
        for (String itemId : ids) {
            T e = type.get();
            e.setObjectId(objectId);
            e.setId(itemId);
            result.add(e);
        }
        return result;
    }

    /** The member of this binder whose user id the key holds, or null. */
    protected BinderMember member(String key) {
        return BinderMember.of(objectId, str(key));
    }

    /** Content lives on this device, so a download completes at once with the stored path. */
    protected void deliver(String path, OnDownloadListener listener) {
        if (listener == null) {
            return;
        }
        if (path == null || !new java.io.File(path).exists()) {
            listener.onError(getId(), 404, "no content");
            return;
        }
        long length = new java.io.File(path).length();
        listener.onProgressUpdate(getId(), length, length);
        listener.onComplete(getId(), path);
    }

    /** The handle that stands for an item whose store type is only known at run time. */
    protected EntityBase typedItem(String itemId) {
        Object type = store().value(objectId, itemId, "type");
        if (type == null) {
            return null;
        }
        EntityBase e;
        switch (String.valueOf(type)) {
            case "file":
                e = new BinderFile();
                break;
            case "signature_file":
                e = new SignatureFile();
                break;
            case "page":
                e = new BinderPage();
                break;
            case "folder":
                e = new BinderFolder();
                break;
            case "todo":
                e = new BinderTodo();
                break;
            case "flow":
                e = new BinderFlow();
                break;
            case "comment":
                e = new BinderComment();
                break;
            case "position_comment":
                e = new BinderPositionComment();
                break;
            case "transaction":
                e = new BinderTransaction();
                break;
            case "feed":
                e = new BinderFeed();
                break;
            case "member":
                e = new BinderMember();
                break;
            default:
                e = new EntityBase();
                break;
        }
        e.setObjectId(objectId);
        e.setId(itemId);
        return e;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EntityBase that = (EntityBase) o;
        return Objects.equals(objectId, that.objectId) && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(objectId, id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{objectId=" + objectId + ", id=" + id + "}";
    }
}
