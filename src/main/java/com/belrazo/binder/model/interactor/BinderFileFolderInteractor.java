package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;

import java.util.List;

/**
 * The files, folders and pages of one binder, and its files out for signature: following them,
 * copying files to another binder, deleting them, and their public links. init binds it to the
 * binder and the callbacks that hear pushed changes. A null folder means the binder's top level.
 */
public interface BinderFileFolderInteractor extends Interactor {
    void init(BinderObject binder, OnBinderFileFolderCallback fileFolderCallback,
            OnSignatureFileCallback signatureFileCallback);

    void setCustomChatContentListener(OnCustomChatContentListener listener);

    /** Follows the folder's files; changes go to OnBinderFileFolderCallback. */
    void subscribeSubFiles(BinderFolder folder, Interactor.Callback<List<BinderFile>> callback);

    void subscribeSubFolders(BinderFolder folder, Interactor.Callback<List<BinderFolder>> callback);

    void subscribeSignatureFiles(Interactor.Callback<List<SignatureFile>> callback);

    void createFolder(String name, BinderFolder parent, Interactor.Callback<BinderFolder> callback);

    void deleteFiles(List<BinderFile> files, Interactor.Callback<Void> callback);

    /** Copies files of this binder into target (and its folder); the callback gets the copies. */
    void copyFiles(List<BinderFile> files, UserBinder target, BinderFolder targetFolder,
            Interactor.Callback<List<BinderFile>> callback);

    /** suppressFeed leaves out the "files copied in" feed. */
    void copyFiles(List<BinderFile> files, UserBinder target, BinderFolder targetFolder, boolean suppressFeed,
            Interactor.Callback<List<BinderFile>> callback);

    /** keepCreator keeps the original files' creator on the copies; customData goes with them. */
    void copyFiles(List<BinderFile> files, UserBinder target, BinderFolder targetFolder, boolean suppressFeed,
            boolean keepCreator, String customData, Interactor.Callback<List<BinderFile>> callback);

    void requestPublicViewUrl(List<BinderFile> files, List<BinderPage> pages,
            OnRequestPublicViewUrlCallback callback);

    /** Mails the public links of the folder, files or pages to the addresses. */
    void emailPublicViewUrl(BinderFolder folder, List<BinderFile> files, List<BinderPage> pages,
            List<String> emails, String message, Interactor.Callback<Void> callback);

    interface OnBinderFileFolderCallback {
        void onBinderFoldersCreated(List<BinderFolder> folders);

        void onBinderFoldersUpdated(List<BinderFolder> folders);

        void onBinderFoldersDeleted(List<BinderFolder> folders);

        void onBinderFilesCreated(List<BinderFile> files);

        void onBinderFilesUpdated(List<BinderFile> files);

        void onBinderFilesDeleted(List<BinderFile> files);

        /** The files of the folder were reordered. */
        void onBinderFileOrderUpdated(BinderFolder folder);

        void onBinderPagesCreated(List<BinderPage> pages);

        void onBinderPagesUpdated(List<BinderPage> pages);

        void onBinderPagesDeleted(List<BinderPage> pages);

        void onBinderPageOrderUpdated();
    }

    /** The pages of the binder, for a screen that shows pages but no folders. */
    interface OnBinderFilePageCallback {
        void onBinderPagesCreated(List<BinderPage> pages);

        void onBinderPagesUpdated(List<BinderPage> pages);

        void onBinderPagesDeleted(List<BinderPage> pages);
    }

    interface OnSignatureFileCallback {
        void onSignatureFilesCreated(List<SignatureFile> files);

        void onSignatureFilesUpdated(List<SignatureFile> files);

        void onSignatureFilesDeleted(List<SignatureFile> files);
    }
}
