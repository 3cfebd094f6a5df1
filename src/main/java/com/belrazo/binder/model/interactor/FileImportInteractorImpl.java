/*
 * Creates files in the binder set by init, so init must run before any create call. fileRequest
 * builds the common CREATE_FILE items: name, an optional folder_id, suppress_feed and custom_data.
 * Each public method then adds its page type and content. send passes the request to the core and
 * returns the core's immediate response. It also parses the final response into a BinderFile that
 * holds only the binder's object id and the new file id. The custom chat content listener is
 * shared state: every request consults it, and cleanup drops it.
 */
package com.belrazo.binder.model.interactor;

import android.net.Uri;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Every file is made with one CREATE_FILE request on the binder; the page type tells the core what
 * the file holds: 0 whiteboard, 10 picture, 20 web note, 60 link, 90 location (uploads leave it to the core,
 * which goes by the file name).
 */
public class FileImportInteractorImpl implements FileImportInteractor {
    private static final String TAG = "FileImportInteractorImpl";
    private static final int PAGE_TYPE_WHITEBOARD = 0;
    private static final int PAGE_TYPE_IMAGE = 10;
    private static final int PAGE_TYPE_WEB = 20;
    private static final int PAGE_TYPE_URL = 60;
    private static final int PAGE_TYPE_LOCATION = 90;

    private BinderObject binder;
    /**
     * A hook from the host that supplies custom_data when a caller passes null.
     */
    private OnCustomChatContentListener customChatContentListener;

    @Override
    public void init(BinderObject binder) {
        this.binder = binder;
    }

    @Override
    public void cleanup() {
        customChatContentListener = null;
    }

    @Override
    public void setCustomChatContentListener(OnCustomChatContentListener listener) {
        customChatContentListener = listener;
    }

    @Override
    public void generateUploadFileFeed(UploadFileFeed uploadFileFeed) {
        // Each call fills a fresh random pair: "F" or "I" followed by a UUID in text form.
        uploadFileFeed.mFeedId = "F" + UUID.randomUUID();
        uploadFileFeed.mFileId = "I" + UUID.randomUUID();
    }

    @Override
    public JsonResponse uploadResourceFile(BinderFolder folder, Uri uri, String name, boolean suppressFeed,
            String customData, Interactor.Callback<BinderFile> callback) {
        JsonRequest req = fileRequest(folder, name, suppressFeed, customData);
        // As for flow uploads: the uri travels as the path and the core reads it through a file
        // descriptor.
        req.addDataItem("path", uri.toString());
        req.addOptionItem("use_file_descriptor", true);
        return send(req, callback);
    }

    @Override
    public JsonResponse uploadResourceFile(BinderFolder folder, String path, String name, boolean suppressFeed,
            String customData, Interactor.Callback<BinderFile> callback) {
        JsonRequest req = fileRequest(folder, name, suppressFeed, customData);
        // No page_type and no file-descriptor option are sent, so the path is passed as a plain
        // file path.
        req.addDataItem("path", path);
        return send(req, callback);
    }

    @Override
    public JsonResponse createImageFile(BinderFolder folder, String path, String name, int width, int height,
            String thumbnailPath, String originalPath, boolean suppressFeed, String customData,
            Interactor.Callback<BinderFile> callback) {
        JsonRequest req = fileRequest(folder, name, suppressFeed, customData);
        req.addDataItem("page_type", PAGE_TYPE_IMAGE);
        // When originalPath is given it is the only path sent; path itself is not sent.
        req.addDataItem("path", originalPath != null ? originalPath : path);
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        req.addDataItem("thumbnail_path", thumbnailPath);
        return send(req, callback);
    }

    @Override
    public JsonResponse createLocationFile(BinderFolder folder, String path, String address, int width, int height,
            String thumbnailPath, Map<String, String> tags, boolean suppressFeed, String customData,
            Interactor.Callback<BinderFile> callback) {
        // The address serves as both the file name and, below, its description.
        JsonRequest req = fileRequest(folder, address, suppressFeed, customData);
        req.addDataItem("page_type", PAGE_TYPE_LOCATION);
        req.addDataItem("path", path);
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        req.addDataItem("thumbnail_path", thumbnailPath);
        req.addDataItem("description", address);
        // The caller's map is sent as it is, including when it is null.
        req.addDataItem("tags", tags);
        return send(req, callback);
    }

    @Override
    public JsonResponse createUrlFile(BinderFolder folder, String url, String name, boolean suppressFeed,
            String customData, Interactor.Callback<BinderFile> callback) {
        JsonRequest req = fileRequest(folder, name, suppressFeed, customData);
        req.addDataItem("page_type", PAGE_TYPE_URL);
        req.addDataItem("url", url);
        return send(req, callback);
    }

    @Override
    public JsonResponse createWebFile(BinderFolder folder, String path, String name, int width, int height,
            String fileName, boolean suppressFeed, String customData, Interactor.Callback<BinderFile> callback) {
        // fileName, when not null, replaces name as the file's name.
        JsonRequest req = fileRequest(folder, fileName != null ? fileName : name, suppressFeed, customData);
        req.addDataItem("page_type", PAGE_TYPE_WEB);
        req.addDataItem("path", path);
        req.addDataItem("content_type", "text/html");
        // Both sizes must be positive. For example, width 800 with height 0 sends neither size, so
        // the page keeps its own size.
        if (width > 0 && height > 0) {
            req.addDataItem("width", width);
            req.addDataItem("height", height);
        }
        return send(req, callback);
    }

    @Override
    public JsonResponse createWhiteboardFile(BinderFolder folder, int template, int fontColor, String name,
            boolean suppressFeed, String customData, Interactor.Callback<BinderFile> callback) {
        JsonRequest req = fileRequest(folder, name, suppressFeed, customData);
        req.addDataItem("page_type", PAGE_TYPE_WHITEBOARD);
        Map<String, String> tags = new HashMap<>();
        // Both values travel as text in the tags map; for example, template 3 and colour 255
        // become "3" and "255".
        tags.put("template", String.valueOf(template));
        tags.put("font_color", String.valueOf(fontColor));
        req.addDataItem("tags", tags);
        return send(req, callback);
    }

    private JsonRequest fileRequest(BinderFolder folder, String name, boolean suppressFeed, String customData) {
        // binder is null until init has run.
        JsonRequest req = SdkCalls.request("CREATE_FILE", binder.getObjectId(), null);
        req.addDataItem("name", name);
        if (folder != null) {
            req.addDataItem("folder_id", folder.getId());
        }
        // suppress_feed is always sent, whether it is true or false.
        req.addDataItem("suppress_feed", suppressFeed);
        // Without data of its own the file takes what the host gives for new files.
        if (customData == null && customChatContentListener != null) {
            // The listener is asked for data of the kind "file". If it returns null, no
            // custom_data item is sent.
            customData = customChatContentListener.onCreateCustomData("file");
        }
        if (customData != null) {
            req.addDataItem("custom_data", customData);
        }
        return req;
    }

    /** The immediate answer goes back to the caller; the final one, as the new file, to the callback. */
    private JsonResponse send(JsonRequest req, final Interactor.Callback<BinderFile> callback) {
        // The whole request is logged at info level, including paths, names and custom data.
        Log.i(TAG, "send(), req={}", req);
        // The binder id is read now, so the result names the binder this request went to even if
        // init rebinds before the answer arrives.
        final String binderId = binder.getObjectId();
        // The return value is sendRequest's immediate response. The lambda handles the response
        // that comes later and hands it to the callback through SdkCalls.deliver.
        return SdkCalls.sdk().sendRequest(req, (response, requestId) ->
                SdkCalls.deliver(response, callback, new SdkCalls.Parser<BinderFile>() {
                    @Override
                    public BinderFile parse(JsonResponseData data) {
                        String fileId = data.stringValueWithKey("file_id");
                        if (fileId == null) {
                            // A response without file_id parses to null, never to a file with no
                            // id.
                            return null;
                        }
                        // Only the ids are filled in; the name, folder and other details are not
                        // set.
                        BinderFile file = new BinderFile();
                        file.setObjectId(binderId);
                        file.setId(fileId);
                        return file;
                    }
                }));
    }
}
