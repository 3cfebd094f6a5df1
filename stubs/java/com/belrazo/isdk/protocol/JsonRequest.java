// Stand-in for the embedded SDK's request type (the native core's JSON protocol): a request kind,
// the object and item it addresses, and its data and option items.
package com.belrazo.isdk.protocol;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the SDK core. The type names the operation; objectId is the binder or user the
 * request addresses and itemId the item inside it (flow, comment, checklist...). Data items carry
 * the operation's values and option items change how it runs.
 */
public class JsonRequest {
    private final String type;
    private String requestId;
    private String objectId;
    private String itemId;
    private boolean subscribe;
    private final Map<String, Object> data = new LinkedHashMap<>();
    private final Map<String, Object> options = new LinkedHashMap<>();

    public JsonRequest(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    /** Asks for progress responses; the in-memory store answers at once, so none are sent. */
    public void setReportProgress(boolean reportProgress) {
    }

    /** Values may be strings, numbers, booleans, lists or arrays of those. */
    public void addDataItem(String key, Object value) {
        data.put(key, value);
    }

    public void addOptionItem(String key, Object value) {
        options.put(key, value);
    }

    public Map<String, Object> getDataItems() {
        return data;
    }

    public Map<String, Object> getOptionItems() {
        return options;
    }

    @Override
    public String toString() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", type);
        json.put("id", requestId);
        json.put("object_id", objectId);
        json.put("item_id", itemId);
        if (subscribe) {
            json.put("subscribe", true);
        }
        json.put("data", data);
        json.put("option", options);
        return JsonResponseData.toJson(json);
    }
}
