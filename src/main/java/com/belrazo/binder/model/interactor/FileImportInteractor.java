package com.belrazo.binder.model.interactor;

import android.net.Uri;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;

import java.util.Map;

/**
 * Adds files to one binder: uploads, pictures, locations, links, web notes and whiteboards. init
 * binds it to the binder. Each create call returns the core's immediate (PENDING) answer, which
 * already carries the new file's id as "file_id", and reports the final answer to the callback.
 * folder null means the binder's top level; suppressFeed leaves out the "file added" feed, for
 * files that are attached to something right away (a flow) and announced there; customData is
 * the host's own data for the file, or null.
 */
public interface FileImportInteractor extends Interactor {
    /** The ids an upload is sent under, made before the upload starts. */
    class UploadFileFeed {
        public String mFeedId;
        public String mFileId;
    }

    void init(BinderObject binder);

    void setCustomChatContentListener(OnCustomChatContentListener listener);

    /** Fills the feed id and file id a coming upload will use. */
    void generateUploadFileFeed(UploadFileFeed uploadFileFeed);

    JsonResponse uploadResourceFile(BinderFolder folder, Uri uri, String name, boolean suppressFeed,
            String customData, Interactor.Callback<BinderFile> callback);

    JsonResponse uploadResourceFile(BinderFolder folder, String path, String name, boolean suppressFeed,
            String customData, Interactor.Callback<BinderFile> callback);

    /** A picture page; originalPath, when given, is kept as the original instead of path. */
    JsonResponse createImageFile(BinderFolder folder, String path, String name, int width, int height,
            String thumbnailPath, String originalPath, boolean suppressFeed, String customData,
            Interactor.Callback<BinderFile> callback);

    /** A map picture of a place, the address as its description. */
    JsonResponse createLocationFile(BinderFolder folder, String path, String address, int width, int height,
            String thumbnailPath, Map<String, String> tags, boolean suppressFeed, String customData,
            Interactor.Callback<BinderFile> callback);

    JsonResponse createUrlFile(BinderFolder folder, String url, String name, boolean suppressFeed,
            String customData, Interactor.Callback<BinderFile> callback);

    /**
     * A web note: the HTML file at path becomes a web page of the given size (0 for the page's own)
     * named name, or fileName when given.
     */
    JsonResponse createWebFile(BinderFolder folder, String path, String name, int width, int height,
            String fileName, boolean suppressFeed, String customData, Interactor.Callback<BinderFile> callback);

    /** An empty whiteboard page drawn on the template, in the font colour. */
    JsonResponse createWhiteboardFile(BinderFolder folder, int template, int fontColor, String name,
            boolean suppressFeed, String customData, Interactor.Callback<BinderFile> callback);
}
