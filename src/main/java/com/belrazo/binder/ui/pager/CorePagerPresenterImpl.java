package com.belrazo.binder.ui.pager;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTransactionInteractor;
import com.belrazo.binder.model.interactor.BinderTransactionInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.Interactor.Callback;
import com.belrazo.binder.model.interactor.PageViewInteractor;
import com.belrazo.binder.model.interactor.PageViewInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the callback for the binder, file-folder, flow, flow-activity and
 * transaction interactors, so every model event ends up on this single object and its shared
 * fields.
 */
public class CorePagerPresenterImpl implements CorePagerPresenter,
        BinderInteractor.OnBinderCallback, BinderFileFolderInteractor.OnBinderFilePageCallback,
        BinderFileFolderInteractor.OnBinderFileFolderCallback,
        BinderFlowInteractor.OnBinderFlowCallback,
        BinderFlowInteractor.OnFlowActivityCallback,
        BinderTransactionInteractor.OnBinderTransactionCallback {

    private final static String TAG = "CorePagerPresenterImpl";
    /**
     * Set in onViewCreate and cleared in onViewDestroy; interactor callbacks can still arrive
     * after the view is gone, so they check this for null before using it.
     */
    protected CorePagerView mView;

    // Model
    protected PageViewInteractor mInteractor;
    /**
     * Created in initialize with this as its callback; a successful load reaches
     * onBinderLoadSuccess, which starts the first reload.
     */
    protected BinderInteractor mBinderInteractor;
    /**
     * Created in initialize from mBinder, so initialize must run before the binder load succeeds,
     * because onBinderLoadSuccess dereferences it.
     */
    private BinderFileFolderInteractor fileFolderInteractor;
    /**
     * This and the next two interactors are created only by the matching branch of reload and are
     * reused on later reloads.
     */
    private BinderFlowInteractor flowInteractor;
    private TodoProfileInteractor todoInteractor;
    private BinderTransactionInteractor transactionInteractor;

    // data elements
    protected BinderObject mBinder;             //the binder object which the page belongs to
    protected BinderFolder mOpenedFolder;       //original opened folder
    /**
     * Can be replaced by selectFirstPage with the first page of an opened file, so it may hold a
     * BinderPage even when a BinderFile was passed in.
     */
    protected EntityBase mOpenedPage;           //original opened page (can be BinderFile/BinderPage)
    private BinderFlow flow;                    //flow object to view it's attachments
    private BinderTransaction transaction;      //transaction object to view it's references
    private BinderTodo todo;                    //todo object to view it's attachments
    /**
     * Checked in reload, in onBinderLoadSuccess and again inside the reload result, so disabling
     * it while a load is pending also drops the result that arrives later.
     */
    private boolean autoReload = true;          // auto reload pages after binder loaded

    @Override
    public void cleanup() {
        Log.w(TAG, "cleanup");
        if (mInteractor != null) {
            mInteractor.cleanup();
            mInteractor = null;
        }
        if(flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }

        if(transactionInteractor != null) {
            transactionInteractor.cleanup();
            transactionInteractor = null;
        }

        if(fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        if(mBinderInteractor != null) {
            mBinderInteractor.cleanup();
            mBinderInteractor = null;
        }

        if(todoInteractor != null) {
            todoInteractor.cleanup();
            todoInteractor = null;
        }
    }

    @Override
    public void disableAutoReload() {
        autoReload = false;
    }

    @Override
    public void initialize(CorePagerVO value) {
        Log.w(TAG, "initialize value=" + value);
        mBinder = value.getBinder();
        mOpenedFolder = value.getOpenedFolder();
        mOpenedPage = value.getOpenedPage();
        // If the opened entry is a file with a first page, the page takes its place, so a later
        // jumpTo targets a page rather than the file.
        selectFirstPage();

        transaction = value.getTransaction();
        flow = value.getFlow();
        todo = value.getTodo();

        mBinderInteractor = new BinderInteractorImpl();
        mBinderInteractor.init(this);
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        // This interactor's change events come back through the OnBinderFileFolderCallback methods
        // below.
        fileFolderInteractor.init(mBinder, this, null);
    }

    @Override
    public void onViewCreate(CorePagerView view) {
        mView = view;

        mView.showProgress();
        if (!TextUtils.isEmpty(mBinder.getObjectId()))
            mBinderInteractor.load(mBinder.getObjectId(), null);
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    /**
     * Reload data items based on current type
     */
    @Override
    public void reload(Interactor.Callback<List<EntityBase>> resultCallback) {
        Log.i(TAG, "reload: mReload={}, mFlow={}", autoReload, flow);
        if (!autoReload) return;
        if (transaction != null) {
            //transaction references
            if (transactionInteractor == null) {
                transactionInteractor = new BinderTransactionInteractorImpl();
            }
            // init runs on every reload even when the interactor is reused, so it always points at
            // the current transaction.
            transactionInteractor.init(transaction, this);
            transactionInteractor.subscribeReferences(new Callback<List<BinderReference>>() {
                @Override
                public void onCompleted(List<BinderReference> entities) {
                    // References whose original file was deleted are skipped, and each remaining
                    // reference adds only the pages of its first attachment.
                    final List<EntityBase> pages = new ArrayList<>();
                    if (entities != null) {
                        for (BinderReference reference : entities) {
                            if (reference.isOriginalFileDeleted()) {
                                // the original file/folder has been deleted, just skip this one
                                continue;
                            }

                            pages.addAll(getReferencePages(reference));
                        }
                    }

                    // The list is delivered before the folder subscription below starts, so the
                    // view is filled without waiting for that folder.
                    if (resultCallback != null) {
                        resultCallback.onCompleted(pages);
                    }

                    // The first collected item decides the folder to watch. For example, if the
                    // first item is a BinderPage whose file sits in folder F, F's pages are
                    // subscribed so later page changes in F reach this presenter's callbacks.
                    if (!pages.isEmpty()) {
                        BinderFolder openedFolder = null;
                        EntityBase page = pages.get(0);
                        if (page instanceof BinderFile) {
                            openedFolder = ((BinderFile) page).getParent();
                        } else if (page instanceof BinderPage) {
                            BinderFile file = ((BinderPage) page).getFile();
                            if (file != null) {
                                openedFolder = file.getParent();
                            }
                        }

                        // subscribe pages of the folder holding the first item
                        if (openedFolder != null) {
                            if (mInteractor == null) {
                                mInteractor = new PageViewInteractorImpl();
                                // The outer this would be the anonymous callback, so the presenter
                                // is passed explicitly as the interactor's callback.
                                mInteractor.init(mBinder, CorePagerPresenterImpl.this);
                            }
                            // A null callback means this subscription only produces change events;
                            // it never feeds resultCallback again.
                            mInteractor.subscribePages(openedFolder, null);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (resultCallback != null) {
                        resultCallback.onError(errorCode, message);
                    }
                }
            });
        } else if (flow != null) {
            //flow attachments
            Log.i(TAG, "reload: show flow attachments");
            if (flowInteractor == null) {
                flowInteractor = new BinderFlowInteractorImpl();
            }
            // The presenter is registered as both the flow callback and the flow-activity
            // callback.
            flowInteractor.init(flow, this, this, null, null);
            flowInteractor.subscribe(new Callback<Void>() {
                @Override
                public void onCompleted(Void entity) {
                    // Pages come from the flow's activities, so they are collected only after the
                    // flow subscription completes.
                    subscribeFlowPages(resultCallback);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (resultCallback != null) {
                        resultCallback.onError(errorCode, message);
                    }
                }
            });
        } else if (todo != null) {
            //todo attachments
            Log.i(TAG, "reload: show todo attachments");
            if (todoInteractor == null) {
                todoInteractor = new TodoProfileInteractorImpl();
            }
            todoInteractor.init(todo, new TodoProfileInteractor.OnTodoProfileCallback() {
                @Override
                public void onTodoUpdated() {

                }

                @Override
                public void onTodoDeleted() {

                }

                @Override
                public void onTodoReminderUpdated() {

                }

                @Override
                public void onActivitiesCreated(List<BinderFeed> feeds) {

                }

                @Override
                public void onActivitiesUpdated(List<BinderFeed> feeds) {

                }

                @Override
                public void onActivitiesDeleted(List<BinderFeed> feeds) {
                    CorePagerPresenterImpl.this.onActivitiesDeleted(feeds);
                }

                @Override
                public void onAttachmentsCreated(List<BinderReference> references) {

                }

                @Override
                public void onAttachmentsUpdated(List<BinderReference> references) {

                }

                @Override
                public void onAttachmentsDeleted(List<BinderReference> references) {

                }

                @Override
                public void onCommentsCreated(List<BinderComment> comments) {

                }

                @Override
                public void onCommentsUpdated(List<BinderComment> comments) {

                }

                @Override
                public void onCommentsDeleted(List<BinderComment> comments) {

                }
            });
            // Activity changes arrive through the listener passed to init above, so no result
            // callback is given here.
            todoInteractor.subscribeActivities(null);
            // Same collection as the transaction branch, without subscribing to a folder
            // afterwards.
            todoInteractor.subscribeReferences(new Callback<List<BinderReference>>() {
                @Override
                public void onCompleted(List<BinderReference> entities) {
                    final List<EntityBase> pages = new ArrayList<>();
                    if (entities != null) {
                        for (BinderReference reference : entities) {
                            if (reference.isOriginalFileDeleted()) {
                                // the original file/folder has been deleted, just skip this one
                                continue;
                            }

                            pages.addAll(getReferencePages(reference));
                        }
                    }
                    if (resultCallback != null) {
                        resultCallback.onCompleted(pages);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (resultCallback != null) {
                        resultCallback.onError(errorCode, message);
                    }
                }
            });
        } else if (mOpenedPage != null) {
            //normal pages
            Log.i(TAG, "reload: show normal pages");
            if (mInteractor == null) {
                mInteractor = new PageViewInteractorImpl();
                mInteractor.init(mBinder, this);
            }
            // In this branch the interactor's result goes straight to resultCallback, and the
            // opened folder decides which pages are listed.
            mInteractor.subscribePages(mOpenedFolder, resultCallback);
        } else {
            Log.w(TAG, "reload: no opened page!");
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean isNewFetch) {
        if (!autoReload) return;

        fileFolderInteractor.subscribeSubFolders(null, new Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> entity) {
                Log.e(TAG, "subscribeSubFolders: completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFolders: errorCode={}, message={}", errorCode, message);
            }
        });
        reload(new Callback<List<EntityBase>>() {
            @Override
            public void onCompleted(List<EntityBase> response) {
                // autoReload is checked again because disableAutoReload may have been called after
                // reload started.
                if (!autoReload) return;

                Log.i(TAG, "reload - onCompleted called with: response = {}", response);
                // index tracks the position of the loop's current entry so the matching file can
                // be replaced in place.
                int index = 0;
                // When the opened entry is a page, its parent file in the list is swapped for that
                // file's pages. For example, [A, F, B] with F holding p1 and p2 becomes [A, F, p1,
                // p2, B] after addAll and then [A, p1, p2, B] after remove. The break is required
                // because the list changed while the for-each loop was iterating it.
                if (mOpenedPage != null && mOpenedPage instanceof BinderPage) {
                    BinderFile file = ((BinderPage) mOpenedPage).getFile();
                    if (file != null) {
                        final List<BinderPage> pages = file.getPages();
                        if (pages != null && !pages.isEmpty()) {
                            for (EntityBase page : response) {
                                if (page instanceof BinderFile && TextUtils.equals(file.getId(), page.getId())) {
                                    response.addAll(index + 1, pages);
                                    response.remove(index);
                                    break;
                                }
                                index++;
                            }
                        }
                    }
                } else if (mOpenedPage != null && mOpenedPage instanceof BinderFile) {
                    final List<BinderPage> pages = ((BinderFile) mOpenedPage).getPages();
                    if (pages != null && !pages.isEmpty()) {
                        for (EntityBase page : response) {
                            if (page instanceof BinderFile && TextUtils.equals(((BinderFile) mOpenedPage).getId(), page.getId())) {
                                response.addAll(index + 1, pages);
                                response.remove(index);
                                break;
                            }
                            index++;
                        }
                    }
                }
                if (mView != null) {
                    mView.hideProgress();
                    mView.setListItems(response);
                    // The file's pages may be loaded by now, so the opened file is swapped for its
                    // first page again before jumping to it.
                    selectFirstPage();
                    if(mOpenedPage != null) {
                        mView.jumpTo(mOpenedPage);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure the view just stops showing progress; its list is left as it was.
                Log.e(TAG, "reload - onError called with: errorCode = {}, message = {}", errorCode, message);
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        });
    }

    /**
     * Leaves mOpenedPage unchanged unless it is a BinderFile with a non-null first page.
     */
    private void selectFirstPage() {
        if (mOpenedPage instanceof BinderFile) {
            BinderPage page = ((BinderFile) mOpenedPage).getFirstPage();
            if(page != null) {
                mOpenedPage = page;
            }
        }
    }

    /**
     * Binder-level load, update and member events need no change to the page list, so they are
     * left empty.
     */
    @Override
    public void onBinderLoadError(int errorCode, String message) {

    }

    @Override
    public void onBinderLoadFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {

    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        if (mView != null) {
            mView.notifyItemsOrderUpdated();
        }
    }

    @Override
    public void onBinderPageOrderUpdated() {
        if (mView != null) {
            mView.notifyItemsOrderUpdated();
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {

    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
        if (folders == null || mOpenedFolder == null) return;

        boolean isOpenedFolderDeleted = false;
        for (BinderFolder folder : folders) {
            if (folder.getObjectId().equals(mOpenedFolder.getObjectId())) {
                isOpenedFolderDeleted = true;
                break;
            }
        }

        if (isOpenedFolderDeleted && mView != null) {
            mView.notifyItemsDeleted(folders);
        }
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> binderPages) {
        if (mView != null) {
            mView.notifyItemsCreated(binderPages);
        }
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> binderPages) {
        if (mView != null) {
            mView.notifyItemsUpdated(binderPages);
        }
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> binderPages) {
        if (mView != null) {
            mView.notifyItemsDeleted(binderPages);
        }
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> binderFiles) {
        if (mView != null) {
            mView.notifyItemsCreated(binderFiles);
        }
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> binderFiles) {
        if (mView != null) {
            mView.notifyItemsUpdated(binderFiles);
        }
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> binderFiles) {
        if (mView != null) {
            mView.notifyItemsDeleted(binderFiles);
        }
    }

    @Override
    public void onFlowAttachmentsCreated(List<FlowReference> references) {

    }

    @Override
    public void onFlowAttachmentsDeleted(List<FlowReference> references) {

    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowReference> references) {

    }

    @Override
    public void onBinderFlowDeleted() {

    }

    @Override
    public void onBinderFlowUpdated() {

    }

    @Override
    public void onFlowTodoUpdated() {

    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> feeds) {
        if(feeds == null || feeds.isEmpty()) {
            return;
        }

        for(BinderFeed feed : feeds) {
            int feedType = feed.getType();
            if (feedType == 606) { // todo attachment feed
                if (mView != null && !feed.isTodoAttachmentDeleted()) {
                    mView.notifyItemsCreated(null);
                }
            } else if ((feedType >= 640 && feedType <= 647)
                    || (feedType >= 720 && feedType <= 726)) { // flow attachment feeds
                if (mView != null && !feed.isFlowAttachmentDeleted()) {
                    mView.notifyItemsCreated(null);
                }
            }
        }
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> feeds) {
        if(feeds == null || feeds.isEmpty()) {
            return;
        }

        for(BinderFeed feed : feeds) {
            int feedType = feed.getType();
            if (feedType == 606) { // todo attachment feed
                if (mView != null && (feed.isTodoAttachmentDeleted() || isFeedAttachmentDeleted(feed))) {
                    mView.notifyItemsDeleted(null);
                }
            } else if ((feedType >= 640 && feedType <= 647)
                    || (feedType >= 720 && feedType <= 726)) { // flow attachment feeds
                if (mView != null && (feed.isFlowAttachmentDeleted() || isFeedAttachmentDeleted(feed))) {
                    mView.notifyItemsDeleted(null);
                }
            }
        }
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> feeds) {

    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> references) {
        if (mView != null) {
            mView.notifyItemsCreated(null);
        }
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> references) {
        if (mView != null) {
            mView.notifyItemsCreated(null);
        }
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> references) {
        if (mView != null) {
            mView.notifyItemsCreated(null);
        }
    }

    @Override
    public void onTransStepsCreated(List<BinderTransaction.Step> steps) {

    }

    @Override
    public void onTransStepsUpdated(List<BinderTransaction.Step> steps) {

    }

    @Override
    public void onTransStepsDeleted(List<BinderTransaction.Step> steps) {

    }

    /**
     * Collect the attachment pages of the flow activities.
     * @param resultCallback : receives the collected pages
     */
    private void subscribeFlowPages(final Callback<List<EntityBase>> resultCallback) {
        if (flowInteractor != null) {
            flowInteractor.subscribeActivities(new Callback<List<BinderFeed>>() {

                @Override
                public void onCompleted(List<BinderFeed> entities) {
                    final List<EntityBase> pages = new ArrayList<>();
                    if (entities != null) {
                        for (BinderFeed feed : entities) {
                            int feedType = feed.getType();
                            if (feedType == 606) { // todo attachment feed
                                if (!feed.isTodoAttachmentDeleted()) {
                                    BinderReference reference = feed.getTodoReference();
                                    pages.addAll(getReferencePages(reference));
                                }
                            } else if ((feedType >= 640 && feedType <= 647)
                                    || (feedType >= 720 && feedType <= 726)) { // flow attachment feeds
                                if (!feed.isFlowAttachmentDeleted()) {
                                    FlowReference flowReference = feed.getFlowReference();
                                    pages.addAll(getFlowReferencePages(flowReference));
                                }
                            }
                        }
                    }

                    if (resultCallback != null) {
                        resultCallback.onCompleted(pages);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (resultCallback != null) {
                        resultCallback.onError(errorCode, message);
                    }
                }
            });

        }
    }

    /**
     * Get reference attachments
     * @param reference : BinderReference
     * @return list of BinderFile and BinderPage object.
     */
    private List<EntityBase> getReferencePages(BinderReference reference) {
        final List<EntityBase> pages = new ArrayList<>();
        if(reference == null || reference.isDeleted()) {
            return pages;
        }

        //only the first attachment is used
        List<EntityBase> files = reference.getFiles();
        if(files == null || files.isEmpty()) {
            return pages;
        }

        EntityBase file = files.get(0);
        if(file instanceof BinderFile) {
            List<BinderPage> binderPages = ((BinderFile) file).getPages();
            if(binderPages != null && !binderPages.isEmpty()) {
                pages.addAll(binderPages);
            } else {
                pages.add(file);
            }
        } else if(file instanceof BinderPage) {
            pages.add(file);
        }

        return pages;
    }

    /**
     * Get flow reference attachments
     * @param reference : FlowReference
     * @return list of BinderFile and BinderPage object.
     */
    private List<EntityBase> getFlowReferencePages(FlowReference reference) {
        final List<EntityBase> pages = new ArrayList<>();
        if(reference == null || reference.isDeleted()) {
            return pages;
        }

        //only the first attachment is used
        List<EntityBase> files = reference.getFiles();
        if(files == null || files.isEmpty()) {
            return pages;
        }

        EntityBase file = files.get(0);
        if(file instanceof BinderFile) {
            List<BinderPage> binderPages = ((BinderFile) file).getPages();
            if(binderPages != null && !binderPages.isEmpty()) {
                pages.addAll(binderPages);
            } else {
                pages.add(file);
            }
        } else if(file instanceof BinderPage) {
            pages.add(file);
        }

        return pages;
    }

    /**
     * check if the source file of this feed is deleted
     */
    private boolean isFeedAttachmentDeleted(BinderFeed feed) {
        BinderReference todoReference = feed.getTodoReference();
        if (todoReference != null) {
            return todoReference.isOriginalFileDeleted();
        }

        FlowReference flowReference = feed.getFlowReference();
        if (flowReference != null) {
            return flowReference.isOriginalFileDeleted();
        }

        return false;
    }

}
