/*
 * Caches the signed-in user's org branding in fields filled by one GET_ORG_GROUP_CAP request; the
 * parser picks out its "group_cap" part. load runs from the constructor and from every read. It
 * sends a request only when nothing is loaded yet, no request is in flight and a user id is known.
 * Reads return whatever is cached at that moment, so a read made before the answer arrives sees
 * false or the caller's default. A failed request clears requesting, so a later read asks again. A
 * null answer marks the branding as loaded with nothing set.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the branding from GET_ORG_GROUP_CAP for the signed-in user (its org group): has_branding,
 * hide_belrazo_logo and tags (a JSON object of tag name to value). The pictures are tags too:
 * "Note_Watermark_Image" and "Default_Binder_Cover" hold local paths. The capabilities are asked
 * for when the interactor is made, and again on a read while they are not known.
 */
public class BrandingInteractorImpl implements BrandingInteractor {
    private static final String TAG = "BrandingInteractorImpl";
    /**
     * Set by any completed answer and never cleared, so after that this instance sends no further
     * request.
     */
    private boolean loaded;
    /**
     * Stops reads made while a request is in flight from sending a duplicate request.
     */
    private boolean requesting;
    private boolean hasBranding;
    private boolean hideLogo;
    private final Map<String, String> tags = new HashMap<>();

    public BrandingInteractorImpl() {
        load();
    }

    private void load() {
        String userId = SdkCalls.sdk().getUserId();
        if (loaded || requesting || userId == null) {
            return;
        }
        requesting = true;
        JsonRequest req = SdkCalls.request("GET_ORG_GROUP_CAP", userId, null);
        // The user id is sent both as the request's target object and as group_id.
        req.addDataItem("group_id", userId);
        SdkCalls.send(req, new Interactor.Callback<JsonResponseData>() {
            @Override
            public void onCompleted(JsonResponseData cap) {
                requesting = false;
                loaded = true;
                // A missing group_cap still counts as loaded, so the flags stay false and every
                // tag keeps its default.
                if (cap == null) {
                    return;
                }
                hasBranding = cap.boolValueWithKey("has_branding");
                hideLogo = cap.boolValueWithKey("hide_belrazo_logo");
                tags.clear();
                String json = cap.stringValueWithKey("tags");
                if (json != null && !json.isEmpty()) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        Iterator<String> it = obj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            // optString stores every value as text, so a number 0 becomes "0" and
                            // a boolean becomes "true" or "false".
                            tags.put(key, obj.optString(key));
                        }
                    } catch (JSONException e) {
                        // A malformed tags string leaves the map empty, so every tag gets its
                        // default. The two flags read above are kept.
                        Log.w(TAG, "tags: not a JSON object: {}", json);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // loaded stays false, so the next read sends the request again.
                requesting = false;
                Log.w(TAG, "GET_ORG_GROUP_CAP: errorCode={}, message={}", errorCode, message);
            }
        }, new SdkCalls.Parser<JsonResponseData>() {
            @Override
            public JsonResponseData parse(JsonResponseData data) {
                return data.dataWithKey("group_cap");
            }
        });
    }

    @Override
    public void cleanup() {
    }

    @Override
    public boolean hasBranding() {
        load();
        return hasBranding;
    }

    @Override
    public int getTagValue(String tag, int defaultValue) {
        // The tag is read as text and then parsed. Example: " 1 " is trimmed to 1, while "yes" or
        // a missing tag gives defaultValue.
        String value = getTagValue(tag, (String) null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public String getTagValue(String tag, String defaultValue) {
        // This may start a load, but the answer comes from the cache right away.
        load();
        String value = tags.get(tag);
        return value != null ? value : defaultValue;
    }

    @Override
    public boolean isHideBelrazoLogo() {
        load();
        return hideLogo;
    }

    @Override
    public String getBrandingClipWaterMarkPath() {
        return getTagValue("Note_Watermark_Image", (String) null);
    }

    @Override
    public String getBrandingBinderCoverPath() {
        return getTagValue("Default_Binder_Cover", (String) null);
    }

    @Override
    public void getDefaultBrandingCoverPath(EntityBase.OnDownloadListener listener) {
        if (listener == null) {
            return;
        }
        String path = getBrandingBinderCoverPath();
        // Nothing is downloaded here. A missing tag and a path whose file is not on the device
        // both reach the listener as error 404 with a null entity.
        if (path == null || !new File(path).exists()) {
            listener.onError(null, 404, "no default cover");
        } else {
            listener.onComplete(null, path);
        }
    }
}
