/*
 * Manages one binder's files, folders and signature files through the SDK request layer. Three
 * list subscriptions follow the "files", "folders" and "signature_files" lists. Each push is split
 * into created, updated and deleted lists and forwarded, only when non-empty, to the callbacks
 * given to init; cleanup stops the subscriptions and clears those callbacks. Actions build a
 * JsonRequest on the bound binder, turn the chosen entities into ids through ids, and send it with
 * SdkCalls.send, using a parser where a result comes back.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;

import java.util.ArrayList;
import java.util.List;

/**
 * BinderFileFolderInteractor over the SDK core: the binder's "files", "folders" and
 * "signature_files" lists (with the folder as item for a folder's content), COPY_FILES,
 * DELETE_FILES, CREATE_FOLDER, and the public link requests.
 */
public class BinderFileFolderInteractorImpl implements BinderFileFolderInteractor {
    /**
     * Set by init and read by every subscription and request here, so init must run first.
     */
    private BinderObject binder;
    /**
     * Both callbacks are nulled by cleanup. The change listeners test them, so later pushes are
     * dropped.
     */
    private OnBinderFileFolderCallback fileFolderCallback;
    private OnSignatureFileCallback signatureFileCallback;
    /**
     * Asked for custom_data on copyFiles only when the caller passes none.
     */
    private OnCustomChatContentListener customChatContentListener;

    /**
     * Each subscription starts in its subscribe method and all three are stopped by cleanup.
     */
    private final SdkCalls.ListSubscription<BinderFile> files =
            new SdkCalls.ListSubscription<>("files", SdkCalls.of(BinderFile::new));
    private final SdkCalls.ListSubscription<BinderFolder> folders =
            new SdkCalls.ListSubscription<>("folders", SdkCalls.of(BinderFolder::new));
    private final SdkCalls.ListSubscription<SignatureFile> signatureFiles =
            new SdkCalls.ListSubscription<>("signature_files", SdkCalls.of(SignatureFile::new));

    @Override
    public void init(BinderObject binder, OnBinderFileFolderCallback fileFolderCallback,
            OnSignatureFileCallback signatureFileCallback) {
        this.binder = binder;
        this.fileFolderCallback = fileFolderCallback;
        this.signatureFileCallback = signatureFileCallback;
    }

    @Override
    public void cleanup() {
        files.stop();
        folders.stop();
        signatureFiles.stop();
        fileFolderCallback = null;
        signatureFileCallback = null;
    }

    @Override
    public void setCustomChatContentListener(OnCustomChatContentListener listener) {
        this.customChatContentListener = listener;
    }

    @Override
    public void subscribeSubFiles(final BinderFolder folder, Interactor.Callback<List<BinderFile>> callback) {
        // A non-null folder's id becomes the subscription item, scoping it to that folder. Null
        // follows the binder's top level.
        files.start(binder.getObjectId(), folder != null ? folder.getId() : null, null, callback,
                new SdkCalls.ChangeListener<BinderFile>() {
                    @Override
                    public void onChanges(SdkCalls.Changes<BinderFile> changes) {
                        if (fileFolderCallback == null) {
                            return;
                        }
                        // Calls go created, then updated, then deleted. An empty change list
                        // triggers no call.
                        if (!changes.created.isEmpty()) {
                            fileFolderCallback.onBinderFilesCreated(changes.created);
                        }
                        if (!changes.updated.isEmpty()) {
                            fileFolderCallback.onBinderFilesUpdated(changes.updated);
                        }
                        if (!changes.deleted.isEmpty()) {
                            fileFolderCallback.onBinderFilesDeleted(changes.deleted);
                        }
                    }
                });
    }

    @Override
    public void subscribeSubFolders(BinderFolder folder, Interactor.Callback<List<BinderFolder>> callback) {
        // Uses the same folder scoping as subscribeSubFiles, here for sub-folders.
        folders.start(binder.getObjectId(), folder != null ? folder.getId() : null, null, callback,
                new SdkCalls.ChangeListener<BinderFolder>() {
                    @Override
                    public void onChanges(SdkCalls.Changes<BinderFolder> changes) {
                        if (fileFolderCallback == null) {
                            return;
                        }
                        if (!changes.created.isEmpty()) {
                            fileFolderCallback.onBinderFoldersCreated(changes.created);
                        }
                        if (!changes.updated.isEmpty()) {
                            fileFolderCallback.onBinderFoldersUpdated(changes.updated);
                        }
                        if (!changes.deleted.isEmpty()) {
                            fileFolderCallback.onBinderFoldersDeleted(changes.deleted);
                        }
                    }
                });
    }

    @Override
    public void subscribeSignatureFiles(Interactor.Callback<List<SignatureFile>> callback) {
        // Followed binder-wide with no folder item, and reported to the separate
        // OnSignatureFileCallback.
        signatureFiles.start(binder.getObjectId(), null, null, callback,
                new SdkCalls.ChangeListener<SignatureFile>() {
                    @Override
                    public void onChanges(SdkCalls.Changes<SignatureFile> changes) {
                        if (signatureFileCallback == null) {
                            return;
                        }
                        if (!changes.created.isEmpty()) {
                            signatureFileCallback.onSignatureFilesCreated(changes.created);
                        }
                        if (!changes.updated.isEmpty()) {
                            signatureFileCallback.onSignatureFilesUpdated(changes.updated);
                        }
                        if (!changes.deleted.isEmpty()) {
                            signatureFileCallback.onSignatureFilesDeleted(changes.deleted);
                        }
                    }
                });
    }

    @Override
    public void createFolder(String name, BinderFolder parent, Interactor.Callback<BinderFolder> callback) {
        JsonRequest req = SdkCalls.request("CREATE_FOLDER", binder.getObjectId(), null);
        req.addDataItem("name", name);
        // A parent adds folder_id. Without one, no folder_id is sent.
        if (parent != null) {
            req.addDataItem("folder_id", parent.getId());
        }
        SdkCalls.send(req, callback, data -> {
            // The result holds only the binder's object id and the response's item_id; the name is
            // not filled in.
            BinderFolder folder = new BinderFolder();
            folder.setObjectId(binder.getObjectId());
            folder.setId(data.stringValueWithKey("item_id"));
            return folder;
        });
    }

    @Override
    public void deleteFiles(List<BinderFile> toDelete, Interactor.Callback<Void> callback) {
        JsonRequest req = SdkCalls.request("DELETE_FILES", binder.getObjectId(), null);
        // toDelete must be non-null because ids iterates it. An empty list sends an empty "files"
        // item.
        req.addDataItem("files", ids(toDelete));
        SdkCalls.send(req, callback);
    }

    @Override
    public void copyFiles(List<BinderFile> toCopy, UserBinder target, BinderFolder targetFolder,
            Interactor.Callback<List<BinderFile>> callback) {
        // Defaults: the feed is not suppressed, the creator is not kept, and custom data comes
        // only from the listener.
        copyFiles(toCopy, target, targetFolder, false, false, null, callback);
    }

    @Override
    public void copyFiles(List<BinderFile> toCopy, UserBinder target, BinderFolder targetFolder, boolean suppressFeed,
            Interactor.Callback<List<BinderFile>> callback) {
        copyFiles(toCopy, target, targetFolder, suppressFeed, false, null, callback);
    }

    @Override
    public void copyFiles(List<BinderFile> toCopy, UserBinder target, BinderFolder targetFolder, boolean suppressFeed,
            boolean keepCreator, String customData, Interactor.Callback<List<BinderFile>> callback) {
        JsonRequest req = SdkCalls.request("COPY_FILES", binder.getObjectId(), null);
        req.addDataItem("files", ids(toCopy));
        // No to_board_id is sent when target or its binder id is null.
        if (target != null && target.getBinderId() != null) {
            req.addDataItem("to_board_id", target.getBinderId());
        }
        if (targetFolder != null) {
            req.addDataItem("to_folder_id", targetFolder.getId());
        }
        // suppress_feed is always sent, true or false. keep_creator is added only when true.
        req.addDataItem("suppress_feed", suppressFeed);
        if (keepCreator) {
            req.addDataItem("keep_creator", true);
        }
        // An explicit customData wins. Otherwise the listener is asked with content type "file". A
        // null from both omits custom_data.
        String data = customData;
        if (data == null && customChatContentListener != null) {
            data = customChatContentListener.onCreateCustomData("file");
        }
        if (data != null) {
            req.addDataItem("custom_data", data);
        }
        // The response's "files" list is parsed into the copies handed to the callback.
        SdkCalls.send(req, callback, SdkCalls.listOf("files", SdkCalls.of(BinderFile::new)));
    }

    @Override
    public void requestPublicViewUrl(List<BinderFile> fileList, List<BinderPage> pages,
            OnRequestPublicViewUrlCallback callback) {
        JsonRequest req = SdkCalls.request("REQUEST_PUBLIC_VIEW_URL", binder.getObjectId(), null);
        // Null lists are left out, so the request may carry files, pages, both or neither.
        if (fileList != null) {
            req.addDataItem("files", ids(fileList));
        }
        if (pages != null) {
            req.addDataItem("pages", ids(pages));
        }
        PublicViewUrls.send(req, callback);
    }

    @Override
    public void emailPublicViewUrl(BinderFolder folder, List<BinderFile> fileList, List<BinderPage> pages,
            List<String> emails, String message, Interactor.Callback<Void> callback) {
        JsonRequest req = SdkCalls.request("EMAIL_PUBLIC_VIEW_URL", binder.getObjectId(), null);
        if (folder != null) {
            req.addDataItem("folder_id", folder.getId());
        }
        if (fileList != null) {
            req.addDataItem("files", ids(fileList));
        }
        if (pages != null) {
            req.addDataItem("pages", ids(pages));
        }
        // emails and message are added as given, even when null, unlike the optional folder, files
        // and pages.
        req.addDataItem("emails", emails);
        req.addDataItem("message", message);
        SdkCalls.send(req, callback);
    }

    /**
     * Maps each entity to its id in list order, keeping duplicates and null ids as they are. A
     * null list throws NullPointerException.
     */
    private static List<String> ids(List<? extends com.belrazo.binder.model.entity.EntityBase> entities) {
        List<String> ids = new ArrayList<>();
        for (com.belrazo.binder.model.entity.EntityBase e : entities) {
            ids.add(e.getId());
        }
        return ids;
    }
}
