/*
 * Feeds a pager the files of one binder folder and keeps it told of file and page changes.
 * subscribePages starts two list subscriptions on the binder held since init. The first follows
 * the folder's "files": its first answer, plus the folder's signature files, becomes the result.
 * The second follows the binder's "pages" and only forwards pushes. Both change listeners report
 * to the callback given to init, in created, updated, deleted order, and stay silent once cleanup
 * has cleared it. Calling subscribePages again replaces both subscriptions.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the folder's "files" list and the binder's "pages" list; the first answer of the files
 * list, with the folder's documents for signing, is the result.
 */
public class PageViewInteractorImpl implements PageViewInteractor {
    /**
     * Set by init; subscribePages reads its object id, so init must come first.
     */
    private BinderObject binder;
    /**
     * Cleared by cleanup; both change listeners check it before forwarding anything.
     */
    private BinderFileFolderInteractor.OnBinderFileFolderCallback callback;

    private final SdkCalls.ListSubscription<BinderFile> files =
            new SdkCalls.ListSubscription<>("files", SdkCalls.of(BinderFile::new));
    private final SdkCalls.ListSubscription<BinderPage> pages =
            new SdkCalls.ListSubscription<>("pages", SdkCalls.of(BinderPage::new));

    @Override
    public void init(BinderObject binder, BinderFileFolderInteractor.OnBinderFileFolderCallback callback) {
        this.binder = binder;
        this.callback = callback;
    }

    @Override
    public void cleanup() {
        files.stop();
        pages.stop();
        callback = null;
    }

    @Override
    public void subscribePages(BinderFolder folder, final Interactor.Callback<List<EntityBase>> resultCallback) {
        // A null folder sends a null item id, which asks for the binder's top-level files.
        files.start(binder.getObjectId(), folder == null ? null : folder.getId(), null,
                new Interactor.Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> response) {
                        // With no folder, a new BinderFolder is asked for the signature files;
                        // setObjectId also overwrites a given folder's object id with the
                        // binder's.
                        BinderFolder in = folder != null ? folder : new BinderFolder();
                        in.setObjectId(binder.getObjectId());
                        // Signature files are appended after the listed files, so they come last.
                        // The list is the one the subscription freshly built for this answer, so
                        // adding to it leaves the id cache untouched.
                        response.addAll(in.getSignatureFiles());
                        if (resultCallback != null) {
                            // Copied into a List<EntityBase> because a List<BinderFile> is not
                            // assignable to that type.
                            resultCallback.onCompleted(new ArrayList<EntityBase>(response));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (resultCallback != null) {
                            resultCallback.onError(errorCode, message);
                        }
                    }
                },
                new SdkCalls.ChangeListener<BinderFile>() {
                    @Override
                    public void onChanges(SdkCalls.Changes<BinderFile> changes) {
                        if (callback == null) {
                            return;
                        }
                        if (!changes.created.isEmpty()) {
                            callback.onBinderFilesCreated(changes.created);
                        }
                        if (!changes.updated.isEmpty()) {
                            callback.onBinderFilesUpdated(changes.updated);
                        }
                        if (!changes.deleted.isEmpty()) {
                            callback.onBinderFilesDeleted(changes.deleted);
                        }
                    }
                });
        // No item id and no result callback: the binder's pages are followed only for their
        // pushes, and the first answer is dropped.
        pages.start(binder.getObjectId(), null, null, null, new SdkCalls.ChangeListener<BinderPage>() {
            @Override
            public void onChanges(SdkCalls.Changes<BinderPage> changes) {
                if (callback == null) {
                    return;
                }
                if (!changes.created.isEmpty()) {
                    callback.onBinderPagesCreated(changes.created);
                }
                if (!changes.updated.isEmpty()) {
                    callback.onBinderPagesUpdated(changes.updated);
                }
                if (!changes.deleted.isEmpty()) {
                    callback.onBinderPagesDeleted(changes.deleted);
                }
            }
        });
    }
}
