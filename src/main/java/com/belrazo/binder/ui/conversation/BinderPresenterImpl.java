/*
 * Runs the conversation screen over two interactors: the binder interactor loads the binder and
 * reports back through the OnBinderCallback methods, while the file import interactor performs
 * every upload and file creation, and all of those report through the shared fileCreated callback.
 * initialize must come before onViewCreate, which uses the binder interactor without a null check.
 * An upload whose name is already in the folder is parked in pendingUploads under an id and
 * resumes in setReplaceFileAction. cleanup nulls both interactors, after which most public methods
 * return early. Bus events reach this instance because initialize makes it the active presenter of
 * BinderEventListener.
 */
package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.AudioCallModel;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import call.CallSession;

/**
 * BinderPresenter over the binder and file import interactors. A file whose name is already in the
 * binder waits in pendingUploads under an action id until the user answers showReplaceFileView.
 */
public class BinderPresenterImpl extends MvpPresenterBase<BinderView, UserBinder>
        implements BinderPresenter, BinderInteractor.OnBinderCallback {
    /**
     * Log tag used by the error and warning logs below.
     */
    private static final String TAG = "BinderPresenterImpl";

    /**
     * The binder passed to initialize; its display title and binder id are read from it, while
     * binder() gives the loaded object.
     */
    private UserBinder userBinder;
    /**
     * Null before initialize and after cleanup, and most methods check it before acting.
     */
    private BinderInteractor binderInteractor;
    private FileImportInteractor fileImportInteractor;
    /** Uploads waiting for the replace answer, by action id: the folder, path and name. */
    private final Map<String, Object[]> pendingUploads = new HashMap<>();

    /**
     * Creates fresh interactors each time it runs, then makes this presenter the one that
     * BinderEventListener forwards bus events to.
     */
    @Override
    public void initialize(UserBinder binder) {
        this.userBinder = binder;
        binderInteractor = new BinderInteractorImpl();
        fileImportInteractor = new FileImportInteractorImpl();
        // The import interactor gets a BinderObject built only from the binder id, so it does not
        // wait for the load below.
        BinderObject binderObject = new BinderObject(binder.getBinderId());
        fileImportInteractor.init(binderObject);
        BinderEventListener.start();
        BinderEventListener.setActivePresenter(this);
    }

    /**
     * Registering this presenter as the callback before load ensures the load results have a
     * receiver, and initView runs first so those callbacks find the views in place.
     */
    @Override
    public void onViewCreate(BinderView view) {
        super.onViewCreate(view);
        view.initView();
        binderInteractor.init(this);
        binderInteractor.load(userBinder, null);
    }

    /**
     * Nulls each interactor after cleaning it, so later calls hit the null guards instead of a
     * released interactor.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (fileImportInteractor != null) {
            fileImportInteractor.cleanup();
            fileImportInteractor = null;
        }
    }

    /**
     * The loaded binder, or null before initialize or after cleanup, which callers treat as
     * "nothing to check".
     */
    private BinderObject binder() {
        return binderInteractor != null ? binderInteractor.getBinder() : null;
    }

    @Override
    public boolean hasAddFile() {
        return binderInteractor != null && binderInteractor.canWrite();
    }

    @Override
    public void fetchEntityBySequence(final String type, long sequence) {
        if (binderInteractor == null) {
            return;
        }
        String entityType = "todo".equals(type) ? "todo" : "feed";
        binderInteractor.fetchEntityBySequence(entityType, sequence, new Interactor.Callback<EntityBase>() {
            @Override
            public void onCompleted(EntityBase entity) {
                // A missing view or entity drops the result quietly, since the screen may have
                // gone away while the fetch ran.
                if (mView == null || entity == null) {
                    return;
                }
                if (entity instanceof BinderTodo) {
                    mView.switchToTodo((BinderTodo) entity);
                    return;
                }
                // Any entity that is not a to-do is taken to be a feed.
                BinderFeed feed = (BinderFeed) entity;
                // Falls back to scrolling to the feed when the requested part is absent; for
                // example, "page" on a feed with no first page still scrolls to that feed.
                if ("flow".equals(type) && feed.getFlow() != null) {
                    mView.openFlowDetail(feed.getFlow());
                } else if ("page".equals(type) && feed.getFirstPage() != null) {
                    mView.showBinderPage(feed.getFirstPage());
                } else {
                    mView.scrollToFeed(feed);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Failures are only logged; the screen is not told.
                Log.e(TAG, "fetchEntityBySequence: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void invite(InviteesVO invitees) {
        // A null invitee set or a cleaned-up presenter sends nothing and reports nothing.
        if (invitees == null || binderInteractor == null) {
            return;
        }
        ((BinderInteractorImpl) binderInteractor).sendInvite(null, invitees.getUserIds(), invitees.getEmails(),
                null, invitees.getTeamIds(), 200, null, true, false, false, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (mView != null) {
                            mView.onInviteSentSuccess();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (mView != null) {
                            mView.onInviteSentFailed(errorCode, message);
                        }
                    }
                });
    }

    /**
     * One callback shared by every upload and creation below; each result first closes the
     * large-file alert, then reports success or failure to the view.
     */
    private final Interactor.Callback<BinderFile> fileCreated = new Interactor.Callback<BinderFile>() {
        @Override
        public void onCompleted(BinderFile file) {
            if (mView != null) {
                mView.dismissLargerFileAlertDialog();
                mView.onBinderFileCreatedSuccess(file);
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            if (mView != null) {
                mView.dismissLargerFileAlertDialog();
                mView.onBinderFileCreatedFailed(errorCode, message);
            }
        }
    };

    /** The files directly in the folder, or in the binder's top level for a null folder. */
    private static List<BinderFile> filesIn(BinderObject binder, BinderFolder folder) {
        // Asks MxStore for the ids of items of kind "file" whose parent_id is the folder id, or
        // null for the top level. Each BinderFile built here carries only the binder's object id
        // and its own id. The list is empty when the binder or its object id is missing.
        List<BinderFile> files = new ArrayList<>();
        if (binder == null || binder.getObjectId() == null) {
            return files;
        }
        com.belrazo.isdk.core.MxStore store = com.belrazo.isdk.core.MxStore.getInstance();
        for (String id : store.findItems(binder.getObjectId(), "file", "parent_id", folder != null ? folder.getId() : null)) {
            BinderFile f = new BinderFile();
            f.setObjectId(binder.getObjectId());
            f.setId(id);
            files.add(f);
        }
        return files;
    }

    /** A file of that name already in the folder. */
    private boolean nameTaken(BinderFolder folder, String name) {
        // A missing binder or a null name counts as "not taken", so the upload goes ahead without
        // asking.
        BinderObject binder = binder();
        if (binder == null || name == null) {
            return false;
        }
        for (BinderFile f : filesIn(binder, folder)) {
            if (name.equals(f.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void uploadResourceFile(BinderFolder folder, String path, String name) {
        if (fileImportInteractor == null) {
            return;
        }
        // The replace question is asked only when a view exists to show it; without a view the
        // file uploads directly.
        if (nameTaken(folder, name) && mView != null) {
            // The entry stays in pendingUploads until setReplaceFileAction removes it with this
            // id.
            String actionId = String.valueOf(System.nanoTime());
            pendingUploads.put(actionId, new Object[] {folder, path, name});
            mView.showReplaceFileView(name, actionId);
            return;
        }
        // The size check looks at this one file, and the alert only informs the user, because the
        // upload still starts on the next line.
        if (MXFileUtil.isFileListSizeLarger(new long[] {new File(path).length()}) && mView != null) {
            mView.showLargerFileUploadAlert();
        }
        fileImportInteractor.uploadResourceFile(folder, path, name, false, null, fileCreated);
    }

    @Override
    public void setReplaceFileAction(String actionId, int action) {
        // Removing the entry first means each id is acted on once; an unknown or repeated id, or
        // action 0, drops the upload.
        Object[] upload = pendingUploads.remove(actionId);
        if (upload == null || fileImportInteractor == null || action == 0) {
            return;
        }
        BinderFolder folder = (BinderFolder) upload[0];
        String path = (String) upload[1];
        String name = (String) upload[2];
        // Action 2 deletes the first file with the same name, then uploads. Any other nonzero
        // action, such as 1, skips the delete and uploads next to the existing file. For example,
        // action 2 for "a.pdf" in a folder already holding "a.pdf" removes that file, then uploads
        // the new one.
        if (action == 2) {
            for (BinderFile f : filesIn(binder(), folder)) {
                if (name.equals(f.getName())) {
                    List<BinderFile> old = new ArrayList<>();
                    old.add(f);
                    com.belrazo.binder.model.interactor.BinderFileFolderInteractor files =
                            new com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl();
                    // A throwaway interactor performs the delete and is cleaned up right after the
                    // call; the delete has no callback, and the upload starts without waiting for
                    // it.
                    files.init(binder(), null, null);
                    files.deleteFiles(old, null);
                    files.cleanup();
                    break;
                }
            }
        }
        fileImportInteractor.uploadResourceFile(folder, path, name, false, null, fileCreated);
    }

    @Override
    public void uploadFiles(List<Uri> uris, BinderFolder folder) {
        if (uris == null || fileImportInteractor == null) {
            return;
        }
        // Each uri is parsed into name, path and uri through the app context; these uploads skip
        // the name check that uploadResourceFile makes.
        List<FileInfo> infos = new ArrayList<>();
        for (Uri uri : uris) {
            infos.add(FileUriParser.parseFileInfo(ApplicationDelegate.getContext(), uri));
        }
        // One size check covers the whole list, so a single alert can cover several files.
        if (MXFileUtil.isFileListSizeLarger(infos) && mView != null) {
            mView.showLargerFileUploadAlert();
        }
        for (FileInfo info : infos) {
            // A content uri is preferred over a path when the parser found one.
            if (info.getUri() != null) {
                fileImportInteractor.uploadResourceFile(folder, info.getUri(), info.getName(), false, null, fileCreated);
            } else {
                fileImportInteractor.uploadResourceFile(folder, info.getPath(), info.getName(), false, null, fileCreated);
            }
        }
    }

    @Override
    public void createImageFile(ImageProcessor.BitmapInfo picture, BinderFolder folder) {
        if (picture == null || fileImportInteractor == null) {
            return;
        }
        // The original file is passed only when the picture asks for its original size; otherwise
        // the processed path alone is uploaded.
        fileImportInteractor.createImageFile(folder, picture.path, picture.name, picture.outWidth, picture.outHeight,
                picture.thumbnailPath, picture.useOriginalSize ? picture.originalPath : null, false, null,
                fileCreated);
    }

    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> pictures, BinderFolder folder) {
        // Each picture goes through createImageFile, which skips null pictures one by one.
        if (pictures == null) {
            return;
        }
        for (ImageProcessor.BitmapInfo picture : pictures) {
            createImageFile(picture, folder);
        }
    }

    @Override
    public void createVideoFile(ImageProcessor.VideoInfo video, BinderFolder folder) {
        if (video == null || fileImportInteractor == null) {
            return;
        }
        // A file path is preferred over a uri; a video with neither uploads nothing.
        if (video.path != null) {
            fileImportInteractor.uploadResourceFile(folder, video.path, video.name, false, null, fileCreated);
        } else if (video.uri != null) {
            fileImportInteractor.uploadResourceFile(folder, video.uri, video.name, false, null, fileCreated);
        }
    }

    @Override
    public void createLocationFile(ImageProcessor.BitmapInfo picture, BinderFolder folder, String name) {
        if (picture == null || fileImportInteractor == null) {
            return;
        }
        // The stored name comes from the argument rather than the picture, and the picture's tags
        // go along with it.
        fileImportInteractor.createLocationFile(folder, picture.path, name, picture.outWidth, picture.outHeight,
                picture.thumbnailPath, picture.tags, false, null, fileCreated);
    }

    @Override
    public void createWhiteboardFile(BinderFolder folder, int width, int height, String title) {
        if (fileImportInteractor != null) {
            fileImportInteractor.createWhiteboardFile(folder, width, height, title, false, null, fileCreated);
        }
    }

    /** The host has no "more" entry of its own here, so the screen shows its list. */
    @Override
    public boolean handleMoreBtnClick(Activity activity, BinderFolder folder) {
        return false;
    }

    @Override
    public void joinMeet(UserBinder meet) {
        // Shows the start progress, then asks the view to open the meet under the binder's display
        // title.
        if (mView != null && meet != null) {
            mView.showStartMeetProgress();
            mView.navigateToMeet(BinderUtil.getDisplayTitle(meet));
        }
    }

    @Override
    public void startMeet(UserBinder meet) {
        // Starting and joining take the same path here.
        joinMeet(meet);
    }

    // ---- bus events ----

    @Override
    public void onDeleteBinderSuccess(ActionEvent event) {
        // The screen reacts the same way as to the interactor's onBinderDeleted.
        if (mView != null) {
            mView.onBinderDeleted();
        }
    }

    @Override
    public void onRenameBinderSuccess(ActionEvent event) {
        if (mView != null) {
            // The title is read from userBinder, not from the event.
            mView.setTitle(BinderUtil.getDisplayTitle(userBinder));
        }
    }

    @Override
    public void onBinderCoverChangeSuccess(ActionEvent event) {
        // The new cover URL travels in the event arguments under "cover_url"; without arguments
        // nothing changes.
        Bundle args = event.getArguments();
        if (mView != null && args != null) {
            mView.setBinderCover(args.getString("cover_url"));
        }
    }

    /** Uploads the files whose paths the event carries as its tag. */
    @Override
    @SuppressWarnings("unchecked")
    public void onUploadResource(ActionEvent event) {
        // The tag must be a list of file paths; anything else is ignored.
        if (!(event.getTag() instanceof List)) {
            return;
        }
        for (String path : (List<String>) event.getTag()) {
            // Each path goes to the binder's top level under its file name and passes the same
            // name and size checks as a single upload.
            uploadResourceFile(null, path, new File(path).getName());
        }
    }

    /** Imports the desktop agent's file (the event's source the agent, its tag the entry) into the binder. */
    @Override
    public void onImportAgentFile(ActionEvent event) {
        // Acts only when both the source and the tag have the expected types.
        if (event.getSource() instanceof XeAgent && event.getTag() instanceof Entry) {
            // A fresh agent interactor for the current user serves each event and is cleaned up in
            // both outcomes.
            final XeAgentInteractor agents = new XeAgentInteractorImpl();
            agents.init(MyProfileInteractorImpl.getInstance().getCurrentUser(), null);
            agents.importEntryTo((XeAgent) event.getSource(), (Entry) event.getTag(), userBinder.getBinderId(),
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            agents.cleanup();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onImportAgentFile: errorCode={}, message={}", errorCode, message);
                            agents.cleanup();
                        }
                    });
        }
    }

    @Override
    public void onSwitchToTodo(ActionEvent event) {
        // The to-do travels as the event source.
        if (mView != null && event.getSource() instanceof BinderTodo) {
            mView.switchToTodo((BinderTodo) event.getSource());
        }
    }

    /** The chat scrolls to the feed itself; the screen only needs to be on the chat tab. */
    @Override
    public void onScrollToFeed(ActionEvent event) {
        if (mView != null) {
            mView.switchToChatTab();
        }
    }

    /**
     * Places the call to the member; the call screen opens once MXAudioCallManager holds its
     * session, which the screen reads when it is created.
     */
    @Override
    public void onBinderInitiateAudioCall(ActionEvent event) {
        if (mView != null && event.getSource() instanceof BinderMember) {
            final BinderMember peer = (BinderMember) event.getSource();
            // A new AudioCallModel places each call for the member wrapped as a user; on failure
            // only a warning is logged and no screen opens.
            new AudioCallModel().startCall(null, new UserImpl(peer), null, new CallModel.CallConfig(),
                    new ApiCallback<CallSession>() {
                        @Override
                        public void onCompleted(CallSession session) {
                            if (mView != null) {
                                mView.navigateToAudioCall(peer);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.w(TAG, "onBinderInitiateAudioCall: errorCode={}, message={}", errorCode, message);
                        }
                    });
        }
    }

    /** While the voice button is held, the tabs do not swipe. */
    @Override
    public void onChatVoiceButtonHold(ActionEvent event) {
        // The source is the held state: true while held turns swiping off, and false turns it back
        // on.
        if (mView != null && event.getSource() instanceof Boolean) {
            mView.setViewPagerScrollEnable(!(Boolean) event.getSource());
        }
    }

    // ---- OnBinderCallback ----

    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
        // The upToDate flag is not used; each successful load refreshes the title, the member
        // count and the views in this order.
        if (mView != null) {
            mView.onBinderLoaded();
            mView.setTitle(BinderUtil.getDisplayTitle(userBinder));
            BinderObject binder = binder();
            if (binder != null) {
                mView.updateMembersCount(binder.getMemberCount());
            }
            mView.updateViews();
        }
    }

    @Override
    public void onBinderLoadError(int errorCode, String message) {
        // A load error only logs; a load failure below also closes the screen.
        Log.e(TAG, "onBinderLoadError: errorCode={}, message={}", errorCode, message);
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String message) {
        Log.e(TAG, "onBinderLoadFailed: errorCode={}, message={}", errorCode, message);
        if (mView != null) {
            mView.onBinderClosed();
        }
    }

    @Override
    public void onBinderUpToDate() {
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {
    }

    @Override
    public void onBinderUpdated() {
        if (mView != null) {
            mView.setTitle(BinderUtil.getDisplayTitle(userBinder));
            mView.updateViews();
        }
    }

    @Override
    public void onBinderDeleted() {
        if (mView != null) {
            mView.onBinderDeleted();
        }
    }

    @Override
    public void onBinderThumbnailUpdated() {
        if (mView != null) {
            mView.updateViews();
        }
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        updateMembers();
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        updateMembers();
    }

    /** When the user is no longer a member, the screen closes. */
    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        for (BinderMember m : members) {
            // Stops at the first deleted member that is the user; otherwise, or with no view, the
            // loop ends and the count is refreshed.
            if (m.isMyself() && mView != null) {
                mView.onBinderClosed();
                return;
            }
        }
        updateMembers();
    }

    /**
     * Reads the count from the loaded binder, not from the changed members passed in.
     */
    private void updateMembers() {
        BinderObject binder = binder();
        if (mView != null && binder != null) {
            mView.updateMembersCount(binder.getMemberCount());
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {
    }
}
