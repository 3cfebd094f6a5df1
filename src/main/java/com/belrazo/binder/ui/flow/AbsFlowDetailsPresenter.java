/*
 * Drives a screen that shows one flow inside a binder, together with its activity feed, checklists
 * and attachments, and turns user actions into requests on several interactors. The call order is
 * fixed. initialize records the flow and registers on the event bus. onViewCreate resolves the
 * binder id and starts a binder load. onBinderLoadSuccess subscribes to members and bots and then
 * builds the flow interactor, whose subscription result marks the flow valid and fills the view.
 * Interactor callbacks are forwarded to the view as refresh calls. Files created through the
 * import interactor end up attached to the flow through createAttachments, and cleanup tears every
 * interactor down so late callbacks find null fields and stop.
 */
package com.belrazo.binder.ui.flow;

import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderChecklist;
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
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.bbcode.BBCodeMaps;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import util.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * <p>
 * to manage the flow details UI logic.
 */
public abstract class AbsFlowDetailsPresenter<T extends FlowDetailsView, K extends EntityBase> extends MvpPresenterBase<T, BinderFlow>
        implements BinderFlowInteractor.OnBinderFlowCallback, BinderInteractor.OnBinderCallback, BinderFeedsInteractor.OnBinderFeedCallback,
        BinderFlowInteractor.OnFlowActivityCallback, BinderFlowInteractor.OnFlowChecklistCallback, BinderFlowInteractor.OnChecklistTaskCallback {
    /**
     * Tag for every log call here, including the ones inside the anonymous callbacks.
     */
    static final String TAG = "AbsFlowDetailsPresenter";

    /**
     * Looked up by binder id in onViewCreate and may stay null. It is only read to obtain the
     * custom chat content listener.
     */
    protected ChatControllerImpl mChatController;
    /**
     * Null until onBinderLoadSuccess runs initFlowInteractor, and replaced on each re-init. Most
     * public actions check it and silently do nothing while it is null.
     */
    protected BinderFlowInteractor mFlowInteractor;
    protected BinderInteractor mBinderInteractor;
    protected BinderFeedsInteractor mBinderFeedsInteractor;
    protected FileImportInteractor mFileImportInteractor;
    /**
     * Built fresh in onBinderLoadSuccess with only the id and object id taken from mData, then
     * handed to the flow interactor. Later reads of name, note, marked flag and base object all
     * come from this instance.
     */
    protected BinderFlow mBinderFlow;
    /**
     * Holds the feed returned by createAudioFeed until sendVoiceMessage passes it on. It is
     * cleared right after that send.
     */
    protected BinderFeed mAudioFeed;
    /**
     * Set in initialize and again in onViewCreate with only the object id filled in. The feeds
     * interactor keeps the instance from initialize, while the file import interactor is rebuilt
     * with the newer one.
     */
    protected BinderObject mBinderObject;
    /**
     * The flow passed to initialize. It supplies the flow id and binder id for mBinderFlow, and
     * while it is null initFlowInteractor returns without creating anything.
     */
    protected BinderFlow mData;
    /**
     * True after the flow subscription completes and false after it fails. onBinderUpToDate
     * re-runs initFlowInteractor while it is false.
     */
    private boolean mIsFlowValid;
    /**
     * Either set through setBaseObject or taken from mBinderFlow when the subscription completes.
     * It is sent with every new text or voice message, and it is the fallback source of the binder
     * id when it is a BinderTodo.
     */
    protected K mBaseObject;

    /**
     * Filled from the owner capability map in onBinderUpToDate. It stays false until that fetch
     * succeeds and the key is present.
     */
    private boolean mHasBoardOwnerDelegate;
    /**
     * Tag name to value map from the owner capability fetch, null until it arrives. The has*
     * permission checks treat a null map or a missing key as allowed.
     */
    private Map<String, String> mOwnerCapTags;

    /**
     * Returns false, so an add button click counts as not handled unless a subclass overrides
     * this.
     */
    public boolean handleAddButtonClick() {
        return false;
    }

    /**
     * The bus registration and the binder interactor are created before the null check. A null
     * flow therefore still needs cleanup to unregister, and it leaves mData, mBinderObject and the
     * feeds and import interactors null.
     */
    @Override
    public void initialize(BinderFlow data) {
        BusProvider.getInstance().register(this);
        mBinderInteractor = makeBinderInteractor();
        if (data == null) {
            return;
        }
        mData = data;
        mBinderObject = new BinderObject();
        mBinderObject.setObjectId(mData.getBinderId());
        // The import and feeds interactors both share the binder object built just above, which
        // carries only the binder id.
        mFileImportInteractor = new FileImportInteractorImpl();
        mFileImportInteractor.init(mBinderObject);

        mBinderFeedsInteractor = new BinderFeedsInteractorImpl();
        mBinderFeedsInteractor.init(mBinderObject, this);
    }

    /**
     * The binder id comes from mData, or else from mBaseObject when a BinderTodo was set through
     * setBaseObject before this call. If both are empty nothing is loaded and the flow interactor
     * is never created.
     */
    @Override
    public void onViewCreate(T view) {
        super.onViewCreate(view);
        mView = view;

        String binderId = mData != null ? mData.getBinderId() : null;
        if (TextUtils.isEmpty(binderId)) {
            if (mBaseObject != null && mBaseObject instanceof BinderTodo) {
                binderId = ((BinderTodo) mBaseObject).getBinderId();
            }
        }
        if (!TextUtils.isEmpty(binderId)) {
            // Returns whatever controller was registered under this binder id and the
            // "ChatController" key, cast to the concrete type. It is null when none was
            // registered.
            mChatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
            // The callback is bound before load is started, so the load result reaches
            // onBinderLoadSuccess on this presenter. That callback is what leads to
            // initFlowInteractor.
            mBinderInteractor.init(this);
            mBinderInteractor.load(binderId, null);
            mBinderObject = new BinderObject();
            mBinderObject.setObjectId(binderId);
            mFileImportInteractor = new FileImportInteractorImpl();
            mFileImportInteractor.init(mBinderObject);

            // One listener taken from the chat controller is shared with both interactors. The
            // feeds interactor is null-checked because initialize does not create it for a null
            // flow.
            if (mChatController != null && isCustomChatContentEnabled()) {
                OnCustomChatContentListener customChatContentListener = mChatController.getCustomChatContentListener();
                if (mBinderFeedsInteractor != null) {
                    mBinderFeedsInteractor.setCustomChatContentListener(customChatContentListener);
                }
                if (mFileImportInteractor != null) {
                    mFileImportInteractor.setCustomChatContentListener(customChatContentListener);
                }
            }
        }
    }

    /**
     * Factory hook called from initialize; a subclass can override it to supply a different binder
     * interactor.
     */
    protected BinderInteractor makeBinderInteractor() {
        return new BinderInteractorImpl();
    }

    /**
     * Returns true here; a subclass can override it to stop the chat controller's custom content
     * listener from being passed to the interactors.
     */
    protected boolean isCustomChatContentEnabled() {
        return true;
    }

    /**
     * Each interactor is cleaned up and set to null, so a callback that arrives later sees null
     * and returns early, as the flow subscription callback does. The import interactor is only
     * dropped, without a cleanup call.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (mFlowInteractor != null) {
            mFlowInteractor.cleanup();
            mFlowInteractor = null;
        }
        if (mBinderInteractor != null) {
            mBinderInteractor.cleanup();
            mBinderInteractor = null;
        }
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.cleanup();
            mBinderFeedsInteractor = null;
        }
        mAudioFeed = null;
        mFileImportInteractor = null;
        // Any exception from unregister is caught and logged, so cleanup always finishes.
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            Log.e(TAG, "unregister error");
        }

    }

    /**
     * Without mData there are no ids to subscribe with, so nothing is created. An existing
     * interactor is cleaned up first so that two subscriptions never feed the same presenter at
     * once.
     */
    private void initFlowInteractor() {
        if (null == mData) {
            return;
        }

        if (mFlowInteractor != null) {
            mFlowInteractor.cleanup();
            mFlowInteractor = null;
        }

        mFlowInteractor = createFlowInteractor();
        // This presenter is passed once for each of the four flow callback interfaces it
        // implements: flow, activity, checklist and checklist task.
        mFlowInteractor.init(mBinderFlow, this, this, this, this);

        mFlowInteractor.subscribe(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "initFlowInteractor: success");
                // A null interactor here means cleanup or a re-init ran before the subscription
                // finished, so the result is dropped.
                if (mFlowInteractor == null) {
                    return;
                }
                mIsFlowValid = true;
                // This is an unchecked cast to K. The base object is only checked against K's real
                // type where a subclass uses it as that type.
                mBaseObject = (K) mBinderFlow.getBaseObject();
                mFlowInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
                    @Override
                    public void onCompleted(List<BinderFeed> list) {
                        if (mView != null) {
                            mView.setListData(list);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
                // Activities and checklists are only subscribed after the flow itself subscribes
                // successfully. onFlowDataReady is sent last, after both requests have been
                // issued.
                subscribeChecklists();
                if (mView != null) {
                    mView.onFlowDataReady(mBinderFlow);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "initFlowInteractor: errorCode={}, message={}", errorCode, errorMsg);
                mIsFlowValid = false;
            }
        });
        // Issued right after subscribe without waiting for it to complete, and with no callback.
        mFlowInteractor.subscribeReferences(null);
    }

    /**
     * Package-private factory; a subclass in this package can override it to substitute another
     * flow interactor.
     */
    BinderFlowInteractor createFlowInteractor() {
        return new BinderFlowInteractorImpl();
    }

    @Override
    public void onBinderFlowUpdated() {
        Log.i(TAG, "onBinderFlowUpdated");
        if (mView != null) {
            mView.updateHeaderView();
            mView.notifyBaseObjectUpdate();
        }
    }

    /**
     * The view is told first. The bus event carrying the flow is then posted whether or not a view
     * is attached.
     */
    @Override
    public void onBinderFlowDeleted() {
        if (mView != null) {
            mView.notifyBaseObjectDelete();
        }
        ActionEvent event = new ActionEvent(mBinderFlow, 193);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onFlowTodoUpdated() {
        Log.i(TAG, "onFlowTodoUpdated");
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    /**
     * The attachment lists are not inspected here; every create, update or delete only asks the
     * view to redraw the base object.
     */
    @Override
    public void onFlowAttachmentsCreated(List<FlowReference> list) {
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowReference> list) {
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowAttachmentsDeleted(List<FlowReference> list) {
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    /**
     * The cache flag is ignored. Each call subscribes to members and bots again, builds a new
     * mBinderFlow and, through initFlowInteractor, replaces any earlier flow interactor.
     */
    @Override
    public void onBinderLoadSuccess(boolean cache) {
        if (mBinderInteractor != null) {
            mBinderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {

                @Override
                public void onError(int errorCode, String errorMsg) {

                }

                @Override
                public void onCompleted(List<BinderMember> binderMemberItems) {
                    if (mView != null) {
                        mView.reloadBinderMembers(binderMemberItems);
                    }
                }
            });

            mBinderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> bots) {
                    if (mView != null) {
                        mView.reloadBots(bots);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }

        // Created even when mData is null. In that case it has no ids, and initFlowInteractor
        // returns early without using it.
        mBinderFlow = new BinderFlow();
        if (mData != null) {
            mBinderFlow.setId(mData.getId());
            mBinderFlow.setObjectId(mData.getBinderId());
        }

        initFlowInteractor();
    }

    /**
     * The owner capability values are cast straight to Boolean and to a string map, and the view
     * is asked to re-read the tags afterwards. The flow retry below runs without waiting for this
     * fetch.
     */
    @Override
    public void onBinderUpToDate() {
        mBinderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> map) {
                if (map.containsKey("has_board_owner_delegate")) {
                    mHasBoardOwnerDelegate = (Boolean) map.get("has_board_owner_delegate");
                }
                if (map.containsKey("tags")) {
                    mOwnerCapTags = (Map<String, String>) map.get("tags");
                }
                if (mView != null) {
                    mView.updateOwnerCapTags();
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
        Log.i(TAG, "onBinderUpToDate: mIsFlowValid={}", mIsFlowValid);
        // A false flag covers both a failed subscription and one that has not completed yet. In
        // the second case the pending interactor is discarded and a new one subscribes.
        if (!mIsFlowValid) {
            initFlowInteractor();
        }
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> list) {
        Log.i(TAG, "onActivitiesCreated");
        if (mView != null) {
            mView.notifyItemsAdded(list);
        }
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> list) {
        Log.i(TAG, "onActivitiesUpdated");
        if (mView != null) {
            mView.notifyItemsUpdated(list);
        }
    }

    /**
     * The view removes the deleted items first. The loop then looks for any feed whose type is in
     * the listed set. For example, a batch of three deletions in which two match produces one bus
     * event and one base object refresh, because of the break.
     */
    @Override
    public void onActivitiesDeleted(List<BinderFeed> deletedFeeds) {
        Log.i(TAG, "onActivitiesDeleted");
        if (mView != null) {
            mView.notifyItemsDeleted(deletedFeeds);
        }
        for (BinderFeed binderFeed : deletedFeeds) {
            int type = binderFeed.getType();
            if (type == 640
                    || type == 641
                    || type == 642
                    || type == 645
                    || type == 646
                    || type == 647
                    || type == 606) {
                sendBaseObjectUpdateEvent();
                if (mView != null) {
                    mView.notifyBaseObjectUpdate();
                }
                break;
            }
        }
    }

    /**
     * Re-subscribing here means a newly created checklist gets its tasks subscribed when it is the
     * first in the list.
     */
    @Override
    public void onChecklistsCreated(List<BinderChecklist> list) {
        subscribeChecklists();
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistsUpdated(List<BinderChecklist> list) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistsDeleted(List<BinderChecklist> list) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistTasksCreated(List<ChecklistTask> list) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistTasksUpdated(List<ChecklistTask> list) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistTasksDeleted(List<ChecklistTask> list) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    /**
     * Required by the feed callback interface; feed changes are handled through the activity
     * callbacks instead, so these do nothing.
     */
    @Override
    public void onBinderFeedsCreated(List<BinderFeed> list) {

    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> list) {

    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> list) {

    }

    /**
     * The remaining binder callbacks below are left empty except for binder deletion and member
     * updates.
     */
    @Override
    public void onBinderMemberTyping(BinderMember member, long time) {

    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMsg) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readerStatus) {

    }

    @Override
    public void onBinderLoadError(int errCode, String errMsg) {

    }

    @Override
    public void onBinderTooManyFeeds() {

    }

    @Override
    public void onBinderUpToDateFailed(int errCode, String errMsg) {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderDeleted() {
        if (mView != null) {
            mView.showBinderDeletedAlert();
        }
    }

    /**
     * A member change can alter this user's role, so write access is recomputed.
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        updateRoleViews();
    }

    /**
     * Reads write access from the binder interactor and passes it to the view, even when no view
     * is attached.
     */
    private void updateRoleViews() {
        boolean canWrite = mBinderInteractor.canWrite();
        if (mView != null) {
            mView.updateViewsAfterRoleChange(canWrite);
        }
    }

    /**
     * Null-safe form, so it returns false after cleanup.
     */
    public boolean canWrite() {
        return (mBinderInteractor != null && mBinderInteractor.canWrite());
    }

    public void assignTo(UserObject userObject) {
        Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", userObject, mBaseObject);
        if (mFlowInteractor != null) {
            mFlowInteractor.assignTo(userObject, null);
        }
    }

    /**
     * Each flow update call resends the full set of name, mentions, note and marked flag, taking
     * the unchanged ones from mBinderFlow. Here only the note changes and mentions are sent as
     * null.
     */
    public void updateTodoDes(String newDescription) {
        if (mFlowInteractor != null) {
            mFlowInteractor.update(mBinderFlow.getName(), null, newDescription, mBinderFlow.isMarked(),
                    null);
        }
    }

    /**
     * For example, flagTodo(true) sends the current name and note with marked set to true.
     */
    public void flagTodo(boolean isFlagTodo) {
        Log.i(TAG, "flagTodo: isFlag={}", isFlagTodo);
        if (mFlowInteractor != null) {
            mFlowInteractor.update(mBinderFlow.getName(), null, mBinderFlow.getNote(), isFlagTodo,
                    null);
        }
    }

    /**
     * This is the only update that forwards mentions, because mentions belong to the name text.
     */
    public void updateTodoName(String newName, List<String> mentions) {
        if (mFlowInteractor != null) {
            mFlowInteractor.update(newName, mentions, mBinderFlow.getNote(), mBinderFlow.isMarked(),
                    null);
        }
    }

    public void makeTodo(String name, List<String> mentions) {
        if (mFlowInteractor != null) {
            mFlowInteractor.makeTodo(true, name, mentions, null);
        }
    }

    /**
     * Progress is shown before the request and hidden in both the success and error branches.
     */
    public void setDueDate(long dueTime) {
        showProgress();

        if (mFlowInteractor != null) {
            mFlowInteractor.setDueDate(dueTime, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setDueDate errorCode = {}, message = {}",
                            errorCode, message);
                    hideProgress();
                }
            });
        }

    }

    /**
     * Sent without a callback, so failures are not reported.
     */
    public void setRemindMe(long remindMeTime) {
        Log.i(TAG, "setRemindMe: timeInMillis={}", remindMeTime);
        if (mFlowInteractor != null) {
            mFlowInteractor.setReminderMe(remindMeTime, null);
        }
    }

    /**
     * The flow interactor only gates the call; the message itself goes through the feeds
     * interactor. Each filter map key is used as a regular expression in iteration order. If no
     * key matches, newMsg equals msg and oldMsg stays null, so only one text is sent.
     */
    public void sendTextMessage(String msg, List<String> mentions) {
        if (mFlowInteractor != null) {
            Iterator iter = BBCodeMaps.getFilterMap().entrySet().iterator();
            String newMsg = msg;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // apply the BBCode filter replacements to build the feed source data
                newMsg = newMsg.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }

            String oldMsg = null;
            if (!newMsg.equals(msg)) {
                oldMsg = msg;
            }

            // mBaseObject travels with the text and may be null if no base object has been set
            // yet.
            mBinderFeedsInteractor.sendTextMessage(newMsg, oldMsg, mentions, mBaseObject, null, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "sendTextMessage success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "sendTextMessage errorCode = {}, message = {}",
                            errorCode, message);
                }
            });
        }
    }

    /**
     * Stores the new feed for the next sendVoiceMessage. It stays null when the feeds interactor
     * is missing.
     */
    public void createAudioFeed(String text) {
        if (mBinderFeedsInteractor != null) {
            mAudioFeed = mBinderFeedsInteractor.createVoiceMessageFeed(text);
        }
    }

    /**
     * The stored feed is used once. It is cleared right after the request is issued and again on
     * error, so every recording needs its own createAudioFeed call.
     */
    public void sendVoiceMessage(String path, long duration, String text) {
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.sendVoiceMessage(mAudioFeed, path, duration, text, mBaseObject, null, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    resetAudioFeed();
                }
            });
        }
        resetAudioFeed();
    }

    public void resetAudioFeed() {
        mAudioFeed = null;
    }

    /**
     * Applies the same filter rewrite as sendTextMessage but edits an existing comment through the
     * flow interactor. oldMsg is null when nothing changed.
     */
    public void updateTextMessage(BinderComment binderComment, String msg, List<String> mentions) {
        if (mFlowInteractor != null) {
            Iterator iter = BBCodeMaps.getFilterMap().entrySet().iterator();
            String newMsg = msg;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // apply the BBCode filter replacements to build the feed source data
                newMsg = newMsg.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }

            String oldMsg = null;
            if (!newMsg.equals(msg)) {
                oldMsg = msg;
            }
            mFlowInteractor.updateTextMessage(binderComment, newMsg, oldMsg, mentions, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "sendTextMessage errorCode = {}, message = {}",
                            errorCode, message);
                }
            });
        }
    }

    /**
     * Same rewrite as the methods above, but the edit goes through the feeds interactor. Here
     * oldMsg defaults to an empty string instead of null when the text is unchanged.
     */
    public void updateCommentOffline(BinderFeed feed, String msg, List<String> mentions) {
        if (mBinderFeedsInteractor != null) {
            Iterator iter = BBCodeMaps.getFilterMap().entrySet().iterator();
            String newMsg = msg;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // apply the BBCode filter replacements to build the feed source data
                newMsg = newMsg.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }

            String oldMsg = "";
            if (!newMsg.equals(msg)) {
                oldMsg = msg;
            }

            mBinderFeedsInteractor.updateTextMessage(feed, newMsg, oldMsg, mentions, null,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {

                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, message);
                        }
                    });
        }
    }

    /**
     * The comment is extracted before branching. Feeds of type 102 that are flow replies are
     * deleted as comments through the feeds interactor, and every other feed goes through the flow
     * interactor.
     */
    public void deleteTextMessage(BinderFeed feed) {
        BinderComment comment = BinderFeedUtil.getComment(feed);


        if (feed.getType() == 102 && feed.isFlowReply()) {
            if (mBinderFeedsInteractor != null) {
                mBinderFeedsInteractor.deleteComment(comment, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "deleteComment: success");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "deleteComment: errorCode = {}, message = {}",
                                errorCode, message);
                    }
                });
            }
        } else {
            if (mFlowInteractor != null) {
                mFlowInteractor.deleteTextMessage(comment, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "deleteTextMessage errorCode = {}, message = {}",
                                errorCode, message);
                    }
                });
            }
        }
    }

    /**
     * Empty paths and paths that give no FileInfo are skipped, and files with no name get a random
     * UUID as their name. If checkFilesSize returns true the whole batch is dropped and no file is
     * uploaded.
     */
    public void uploadFiles(BinderFolder binderFolder, List<String> files) {
        if (files == null || files.isEmpty()) {
            Log.e(TAG, "uploadFile path is null");
            return;
        }

        List<FileInfo> fileInfoList = new ArrayList<>(files.size());
        for (String path : files) {
            if (!TextUtils.isEmpty(path)) {
                FileInfo fileInfo = FileInfo.fromPath(path);
                if(fileInfo != null && TextUtils.isEmpty(fileInfo.getName())) {
                    fileInfo.setName(UUID.randomUUID().toString());
                }
                if(fileInfo != null) {
                    fileInfoList.add(fileInfo);
                }
            }
        }

        if(UserCapUtil.checkFilesSize(fileInfoList)){
            return;
        }

        // The large-size alert does not stop the upload. It is dismissed in the callbacks of
        // uploadResourceFile.
        if (MXFileUtil.isFileListSizeLarger(fileInfoList) && (mView !=null)) {
            mView.showLargerFileUploadAlert();
        }

        for(FileInfo fileInfo : fileInfoList) {
            uploadResourceFile(binderFolder, fileInfo, fileInfo.getName(), false);
        }
    }

    /**
     * Follows the same filtering, naming and size checks as uploadFiles, but builds each FileInfo
     * by resolving a URI with the application context.
     */
    public void uploadFilesFromUri(BinderFolder folder, List<Uri> uriList, boolean addToWorkEnv) {
        List<FileInfo> fileInfoList = new ArrayList<>(uriList.size());
        for (Uri uri : uriList) {
            if (uri != null) {
                FileInfo fileInfo = FileUriParser.parseFileInfo(ApplicationDelegate.getContext(), uri);
                if(fileInfo != null && TextUtils.isEmpty(fileInfo.getName())) {
                    fileInfo.setName(UUID.randomUUID().toString());
                }
                if(fileInfo != null) {
                    fileInfoList.add(fileInfo);
                }
            }
        }

        if(UserCapUtil.checkFilesSize(fileInfoList)){
            return;
        }

        if (MXFileUtil.isFileListSizeLarger(fileInfoList) && (mView !=null)) {
            mView.showLargerFileUploadAlert();
        }

        for(FileInfo fileInfo : fileInfoList) {
            uploadResourceFile(folder, fileInfo, fileInfo.getName(), addToWorkEnv);
        }
    }

    /**
     * Nothing happens without a flow interactor. A URI takes precedence over a path, and if the
     * info has neither, no request is made and no callback runs.
     */
    public void uploadResourceFile(BinderFolder parentFolder, FileInfo info, String name, boolean addToWorkEnv) {
        if (mFlowInteractor != null) {
            Interactor.Callback<BinderReference> callback = new Interactor.Callback<BinderReference>() {
                @Override
                public void onCompleted(BinderReference binderReference) {
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, errorMsg);
                    if (mView!=null) {
                        mView.dismissLargerFileAlertDialog();
                        mView.showUploadFileErrorDialog(errorCode, errorMsg);
                    }
                }
            };
            if (info.getUri() != null) {
                mFlowInteractor.uploadResourceFile(parentFolder, info.getUri(), name, callback);
            } else if (!TextUtils.isEmpty(info.getPath())) {
                mFlowInteractor.uploadResourceFile(parentFolder, info.getPath(), name, callback);
            }
        }
    }

    /**
     * When the target is the current binder, the files are attached directly. Otherwise a
     * temporary interactor bound to the target binder copies them using the current binder's user
     * binder, then attaches the returned copies.
     */
    public void copyBinderFiles(final String targetBinderId, List<BinderFile> files) {
        if (TextUtils.equals(targetBinderId, mBinderObject.getObjectId())) {
            createAttachments(files, null);
        } else {
            final BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(targetBinderId);
            fileFolderInteractor.init(binder, null, null);
            fileFolderInteractor.copyFiles(files, mBinderObject.getUserBinder(), null, true, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> binderFiles) {
                    // The temporary interactor is cleaned up in both branches so it does not
                    // outlive this single copy.
                    if (fileFolderInteractor != null) {
                        fileFolderInteractor.cleanup();
                    }
                    if (binderFiles != null) {
                        createAttachments(binderFiles, null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "copyFiles onError(), errorCode={}, message={}", errorCode, errorMsg);
                    if (fileFolderInteractor != null) {
                        fileFolderInteractor.cleanup();
                    }
                }
            });
        }
    }

    /**
     * Links files and pages to the flow as references. It is a no-op until the flow interactor
     * exists, so files created earlier are not attached.
     */
    protected void createAttachments(List<BinderFile> files, List<BinderPage> pages) {
        if (mFlowInteractor != null) {
            mFlowInteractor.createReferences(files, pages, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createReferences onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Failures are only logged; the view is not told.
     */
    public void setBookmark(boolean isBookmarked) {
        if (mFlowInteractor != null) {
            mFlowInteractor.setBookmarked(isBookmarked, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setBookmark errorCode = {}, message = {}",
                            errorCode, message);
                }
            });
        }
    }

    /**
     * Progress spans the request and is hidden in both callbacks.
     */
    public void deleteFlowAttachment(FlowReference reference) {
        showProgress();
        mFlowInteractor.deleteReference(reference, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteFlowAttachment errorCode = {}, message = {}",
                        errorCode, message);
                hideProgress();
            }
        });
    }

    public void createVideoFile(ImageProcessor.VideoInfo info) {
        // A null info, or one with neither URI nor path, returns before any check or upload.
        if (info == null || (info.uri == null && TextUtils.isEmpty(info.path))) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }

        // If checkFileSize returns true for this size, nothing is uploaded.
        if (UserCapUtil.checkFileSize(info.getSize())) {
            return ;
        }

        // The size is wrapped in a one-element array to reuse the list check. The alert is
        // dismissed in either callback below.
        if( MXFileUtil.isFileListSizeLarger(new long[]{info.getSize()}) && mView!=null){
            mView.showLargerFileUploadAlert();
        }

        if (mFileImportInteractor != null) {
            Interactor.Callback<BinderFile> createFileCallback = new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile binderFile) {
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMsg);
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                        mView.showUploadFileErrorDialog(errorCode, errorMsg);
                    }
                }
            };
            JsonResponse response = null;
            // A URI takes precedence over a path, the same as in uploadResourceFile. Both calls go
            // to the import interactor with a null parent folder.
            if (info.uri != null) {
                response = mFileImportInteractor.uploadResourceFile(null, info.uri, info.getName(), true, null, createFileCallback);
            } else if (!TextUtils.isEmpty(info.path)) {
                response = mFileImportInteractor.uploadResourceFile(null, info.path, info.getName(), true, null, createFileCallback);
            }
            // The returned response is what links the new file to the flow, through
            // handleCreateFileResponse.
            handleCreateFileResponse(response);
        }
    }

    /**
     * The size check uses the processed path. For a GIF source the flag is forced on so the
     * original path is passed instead of null; this changes the caller's info object.
     */
    public void createImageFile(ImageProcessor.BitmapInfo info) {
        if (UserCapUtil.checkFileSize(info.path)) {
            return ;
        }
        if (mFileImportInteractor != null) {
            if (AndroidUtils.isGif(info.originalPath)) {
                info.useOriginalSize = true;
            }
            JsonResponse response = mFileImportInteractor.createImageFile(
                        null,
                        info.path,
                        null,
                        info.outWidth,
                        info.outHeight,
                        info.thumbnailPath,
                        info.useOriginalSize ? info.originalPath : null,
                        true,
                        null,
                        new Interactor.Callback<BinderFile>() {
                            @Override
                            public void onCompleted(BinderFile binderFile) {
                                Log.i(TAG, "createImageFile onCompleted()");
                            }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "createImageFile onError(), errorCode={}, message={}", errorCode, errorMsg);
                            if (mView != null) {
                                mView.showUploadFileErrorDialog(errorCode, errorMsg);
                            }
                        }
                    }
            );
            handleCreateFileResponse(response);
        }
    }

    /**
     * An empty URL is rejected before any request. The name is forwarded as given.
     */
    public void createUrlFile(String url, String name) {
        if (mFileImportInteractor == null) {
            Log.e(TAG, "createUrlFile mFileImportInteractor is null");
            return;
        }
        if (StringUtils2.isEmpty(url)) {
            Log.w(TAG, "createUrlFile(), <url> must not be empty!");
            return;
        }
        JsonResponse response = mFileImportInteractor.createUrlFile(
                null,
                url,
                name,
                true,
                null,
                new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderFile) {
                        Log.i(TAG, "createUrlFile onCompleted()");
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorCode, errorMsg);
                    }
                }
        );
        handleCreateFileResponse(response);
    }

    /**
     * A null list is logged and ignored. Each item goes through createImageFile on its own, so one
     * rejected image does not stop the rest.
     */
    public void createImageFiles(List<ImageProcessor.BitmapInfo> modelList) {
        if (modelList == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }

        if (modelList.size() > 0) {
            for (ImageProcessor.BitmapInfo item : modelList) {
                createImageFile(item);
            }
        }
    }

    /**
     * Like createImageFile but also sends the address text and the info's tags. No size check is
     * made here.
     */
    public void createLocationFile(ImageProcessor.BitmapInfo info, String address) {
        if (mFileImportInteractor != null) {
            JsonResponse response = mFileImportInteractor.createLocationFile(
                    null,
                    info.path,
                    address,
                    info.outWidth,
                    info.outHeight,
                    info.thumbnailPath,
                    info.tags,
                    true,
                    null,
                    new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile binderFile) {
                            Log.i(TAG, "createLocationFile onCompleted()");
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, errorMsg);
                        }
                    }
            );
            handleCreateFileResponse(response);
        }
    }

    /**
     * Only a PENDING response is handled. The file id is taken from the first entry's item_id when
     * data holds a list under file_id, and otherwise from file_id as a plain string. For example,
     * a list entry with item_id "abc" yields a BinderFile with id "abc" in the current binder,
     * which is then attached.
     */
    protected void handleCreateFileResponse(JsonResponse response) {
        if (response == null) {
            return;
        }

        if (response.getCodeType() != JsonResponse.ResponseCodeType.PENDING) {
            return;
        }

        JsonResponseData data = response.getDatas();
        BinderFile binderFile = null;
        String fileId = null;
        if (data != null) {
            List<JsonResponseData> dataList = data.datasWithKey("file_id");
            if (dataList != null && !dataList.isEmpty()) {
                JsonResponseData itemIds = dataList.get(0);
                if (itemIds != null) {
                    fileId = itemIds.stringValueWithKey("item_id");
                }
            } else {
                fileId = data.stringValueWithKey("file_id");
            }
            Log.d(TAG, "handleCreateFileResponse(), id={}", fileId);
            // An empty or missing id means nothing is attached.
            if (!StringUtils2.isEmpty(fileId)) {
                binderFile = new BinderFile();
                binderFile.setId(fileId);
                binderFile.setObjectId(mBinderObject.getObjectId());
            }
        }

        if (binderFile != null) {
            createAttachments(Arrays.asList(binderFile), null);
        }
    }

    /**
     * No response is handled here. The file is attached from the completion callback after the
     * view has been told about it.
     */
    public void createWhiteboardFile(int template, int font_color, String name) {
        if (mFileImportInteractor != null) {
            mFileImportInteractor.createWhiteboardFile(
                    null,
                    template,
                    font_color,
                    name,
                    true,
                    null,
                    new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile binderFile) {
                            if (mView != null) {
                                mView.onWhiteboardCreatedSuccess(binderFile);
                            }
                            if (binderFile != null) {
                                createAttachments(Arrays.asList(binderFile), null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "createWhiteboardFile onError(), errorCode={}, message={}", errorCode, errorMsg);
                        }
                    }
            );
        }
    }

    /**
     * Like createWhiteboardFile, the attachment is made in the callback once a file object comes
     * back.
     */
    public void createWebFile(String url, String name, int width, int height, String fileName) {
        if (null != mFileImportInteractor) {
            mFileImportInteractor.createWebFile(
                    null,
                    url,
                    name,
                    width,
                    height,
                    fileName,
                    true,
                    null,
                    new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile binderFile) {
                            if (binderFile != null) {
                                createAttachments(Arrays.asList(binderFile), null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "createWebFile onError(), errorCode={}, message={}", errorCode, errorMsg);
                        }
                    }
            );
        }
    }

    /**
     * False when no binder object exists; otherwise the user binder's public flag decides.
     */
    public boolean isPublicConversation() {
        return mBinderObject != null && mBinderObject.getUserBinder().isOrgPublicBinder();
    }

    public void closeTodo() {
        if (mFlowInteractor != null) {
            mFlowInteractor.makeTodo(false, mBinderFlow.getName(), null, null);
        }
    }

    public void completeTodo(boolean isComplete) {
        Log.i(TAG, "completeTodo: isCompleted={}", isComplete);
        if (mFlowInteractor != null) {
            mFlowInteractor.setCompleted(isComplete, null);
        }
    }

    /**
     * Both arguments must be non-null. A temporary agent interactor for the current user imports
     * the entry into the current binder and is cleaned up in both callbacks.
     */
    public void importAgentFiles(XeAgent agent, Entry entry) {
        if (agent != null && entry != null) {
            // Progress is shown before the binder object check below.
            if (mView!=null) {
                mView.showProgress();
            }

            final Me curUser = MyProfileInteractorImpl.getInstance().getCurrentUser();
            // init desktop agent interactor
            final XeAgentInteractor agentInteractor = new XeAgentInteractorImpl();
            agentInteractor.init(curUser, null);
            if (null == mBinderObject) {
                return;
            }
            agentInteractor.importEntryTo(agent, entry, mBinderObject.getUserBinder().getBinderId(), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "import desktop files - import files successfully!");
                    if (mView != null) {
                        mView.hideProgress();
                    }
                    if (agentInteractor != null) {
                        agentInteractor.cleanup();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "import desktop files failed and error code is " + errorCode
                            + ", error message is " + errorMessage);
                    if (mView != null) {
                        mView.hideProgress();
                    }
                    if (mView!=null) {
                        mView.showUploadFileErrorDialog(errorCode, errorMessage);
                    }
                    if (agentInteractor != null) {
                        agentInteractor.cleanup();
                    }
                }
            });
        }
    }

    public boolean ownerHasDelegate() {
        return mHasBoardOwnerDelegate;
    }

    /**
     * The user's role in the binder is checked first, then their role in the team. Either delegate
     * or owner qualifies, and the result is false without a binder object.
     */
    public boolean isDelegateOrOwner() {
        if(mBinderObject != null) {
            if (mBinderObject.getMyselfInBinder() != null && (mBinderObject.getMyselfInBinder().isDelegate() || mBinderObject.getMyselfInBinder().isOwner())) {
                return true;
            } else if (mBinderObject.getMyselfInTeam() != null && (mBinderObject.getMyselfInTeam().isDelegate() || mBinderObject.getMyselfInTeam().isOwner())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each of these checks returns true unless the tag is present with a value other than "1". For
     * example, Show_Share set to "0" gives false, while a null map or an absent key gives true.
     */
    public boolean hasShareOption() {
        return mOwnerCapTags == null || !mOwnerCapTags.containsKey("Show_Share") || mOwnerCapTags.get("Show_Share").equals("1");
    }

    public boolean hasAddFile() {
        return mOwnerCapTags == null || !mOwnerCapTags.containsKey("Show_Add_File") || mOwnerCapTags.get("Show_Add_File").equals("1");
    }

    public boolean hasCopyMoveToAnotherBinder() {
        return mOwnerCapTags == null || !mOwnerCapTags.containsKey("Allow_CopyMove_AnotherBinder") || mOwnerCapTags.get("Allow_CopyMove_AnotherBinder").equals("1");
    }

    public boolean hasTodo() {
        return mOwnerCapTags == null || !mOwnerCapTags.containsKey("Show_Todo") || mOwnerCapTags.get("Show_Todo").equals("1");
    }

    public void setBaseObject(K todo) {
        mBaseObject = todo;
    }

    /**
     * Posts a bus event with code 194 and no payload for any subscriber that closes the screen.
     */
    public void sendCloseEvent() {
        ActionEvent event = new ActionEvent(194);
        BusProvider.getInstance().post(event);
    }

    /**
     * Posted from onActivitiesDeleted when a matching feed type is removed.
     */
    private void sendBaseObjectUpdateEvent() {
        ActionEvent event = new ActionEvent(197);
        BusProvider.getInstance().post(event);
    }

    /**
     * Only the first checklist's tasks are subscribed, and the task list delivered here is not
     * used. The view is refreshed only from the checklist and checklist task callbacks above.
     */
    private void subscribeChecklists() {
        if (mFlowInteractor != null) {
            mFlowInteractor.subscribeChecklists(new Interactor.Callback<List<BinderChecklist>>() {
                @Override
                public void onCompleted(List<BinderChecklist> binderChecklists) {
                    // The interactor is checked again because cleanup may run before the checklist
                    // result arrives. An empty or null result subscribes nothing.
                    if (mFlowInteractor != null && binderChecklists != null && !binderChecklists.isEmpty()) {
                        final BinderChecklist checklist = binderChecklists.get(0);
                        mFlowInteractor.subscribeChecklistTasks(checklist, new Interactor.Callback<List<ChecklistTask>>() {
                            @Override
                            public void onCompleted(List<ChecklistTask> checklistTasks) {

                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {

                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }
}
