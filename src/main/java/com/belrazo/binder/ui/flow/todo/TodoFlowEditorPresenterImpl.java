/*
 * Presents an editor for a to-do that may belong to a workflow, filling a view from the to-do and
 * its flow and sending the user's edits back through interactors. The flow moves through the
 * methods in this order. First, initialize stores the base entity, asks the server for the flow
 * that owns it, and builds a profile interactor for the to-do and a binder interactor for its
 * binder. Next, onViewCreate pushes the stored values into the view, counts attachments and loads
 * the binder so write access follows member changes. After that, each save method checks that the
 * to-do is still open and sends only values that differ. Last, copyOrMoveTo records the mode, and
 * the event bus handler carries out the copy and an optional delete.
 */
package com.belrazo.binder.ui.flow.todo;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import util.StringUtils2;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.UUID;

/**
 * Subscribes itself to the event bus in initialize and unsubscribes in cleanup, so those two calls
 * must stay paired or stale instances will keep receiving copy/move events.
 */
public class TodoFlowEditorPresenterImpl extends MvpPresenterBase<TodoFlowEditorView, EntityBase> implements TodoProfileInteractor.OnTodoProfileCallback {
    private static final String TAG = "TodoFlowEditorPresenterImpl";

    // the flow to edit
    private BinderFlow flow;
    // the to-do to edit
    private BinderTodo todo;
    // the base object to edit
    private EntityBase baseObject;
    /**
     * Carries only the binder's object id, set in initialize from the base entity; its name and
     * write flag come from whatever the binder interactor or other code fills in later.
     */
    protected BinderObject mBinderObject;
    protected BinderInteractor mBinderInteractor;

    /**
     * Stays null until fetchFlow reports a flow, so flow-reference deletions are skipped before
     * that point.
     */
    private BinderFlowInteractor flowInteractor;
    /**
     * Exists only when a to-do was resolved in initialize; every save method checks it for null
     * before sending anything.
     */
    private TodoProfileInteractor profileInteractor;

    /**
     * Set by copyOrMoveTo and read later in processEvent after the user picks a target binder,
     * deciding whether the copied to-do is also deleted from this binder.
     */
    private boolean isMove;

    /**
     * Resolves the binder id from whichever of the four entity kinds was passed in; any other
     * type, or no entity, yields an empty string. Both fetchFlow and the binder object use this
     * id.
     */
    private String getBinderId() {
        if (baseObject != null) {
            if (baseObject instanceof BinderComment) {
                return ((BinderComment) baseObject).getBinderId();
            } else if (baseObject instanceof BinderPage) {
                return ((BinderPage) baseObject).getBinderId();
            } else if (baseObject instanceof BinderFile) {
                return ((BinderFile) baseObject).getBinderId();
            } else if (baseObject instanceof BinderTodo) {
                return ((BinderTodo) baseObject).getBinderId();
            }
        }
        return "";
    }

    /**
     * Falls back to an empty string when initialize has not yet created the binder object.
     */
    protected String getBinderName() {
        return mBinderObject != null ? mBinderObject.getName() : "";
    }

    public BinderTodo getTodo() {
        return todo;
    }

    /**
     * Treats a missing binder object as writable, so the view stays editable until the binder's
     * real permissions are known.
     */
    protected boolean canWrite() {
        return mBinderObject != null ? mBinderObject.canWrite() : true;
    }

    /**
     * Combines the write permission with the completion check, so a completed to-do stays
     * read-only even for writers.
     */
    protected void updateViewsAfterRoleChange(boolean canWrite) {
        if (mView != null) {
            mView.updateViewsAfterRoleChange(isEditable(), canWrite);
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();

        if (profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }

        if (mBinderInteractor != null) {
            mBinderInteractor.cleanup();
            mBinderInteractor = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void initialize(EntityBase data) {
        BusProvider.getInstance().register(this);
        if (data == null) {
            return;
        }
        Log.i(TAG, "initialize: data={}", data);
        baseObject = data;
        // Sets the flow field only when the server response arrives, and only then creates the
        // flow interactor needed for due dates and flow attachments.
        fetchFlow(new Interactor.Callback<BinderFlow>() {
            @Override
            public void onCompleted(BinderFlow binderFlow) {
                flow = binderFlow;
                if (flow != null) {
                    initFlowInteractor();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
        // A to-do entity is used directly; for other entities the to-do is taken from the flow
        // only if the flow field is already set at this point.
        if (baseObject instanceof BinderTodo) {
            todo = (BinderTodo) baseObject;
        } else if (flow != null) {
            todo = flow.getTodo();
        }

        // Runs after the to-do is resolved because the profile interactor is created only for a
        // non-null to-do.
        initProfileInteractor();
        mBinderObject = new BinderObject();
        mBinderObject.setObjectId(getBinderId());
        mBinderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void onViewCreate(TodoFlowEditorView view) {
        super.onViewCreate(view);
        if (todo == null) {
            Log.w(TAG, "onViewCreate: no base object");
        } else {
            String todoTitle = todo.getName();
            Log.i(TAG, "onViewCreate: name={}", todoTitle);
            // Missing and empty titles both become an empty string, so the view is always given a
            // non-null title.
            if (StringUtils2.isEmpty(todoTitle)) {
                mView.setTitle("");
            } else {
                mView.setTitle(todoTitle);
            }

            String todoDescription = todo.getNote();
            Log.i(TAG, "onViewCreate: note={}", todoDescription);
            if (StringUtils2.isEmpty(todoDescription)) {
                mView.setDescription("");
            } else {
                mView.setDescription(todoDescription);
            }

            if (flow != null) {
                // A flow due date of zero counts as unset and falls back to the to-do's own due
                // date; with no flow, no due date is shown at all.
                long dueDate = flow.getDueDate();
                if (dueDate == 0) {
                    dueDate = todo.getDueDate();
                }
                Log.i(TAG, "onViewCreate: dueDate={}", dueDate);
                if (mView != null) {
                    mView.setDueDate(dueDate);
                }
            }

            boolean isMark = todo.isMarked();
            Log.i(TAG, "onViewCreate: marked={}", isMark);
            mView.setMarked(isMark);

            // Reuses the same assignee display rules as a user pick, so the initial and later
            // names look the same.
            selectAssignee(todo.getAssignee());
            final long remindOn = todo.getReminderTime();
            Log.i(TAG, "onViewCreate: remindOn={}", remindOn);
            mView.setRemindOn(remindOn);
            final List<BinderReference> attachments = todo.getReferences();
            // Fetches the flow again to count attachments, because the flow's references are added
            // to the to-do's own; for example, 2 flow references plus 3 to-do references show 5.
            fetchFlow(new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow binderFlow) {
                    int count = 0;
                    List<FlowReference> flowReferences = binderFlow != null ? binderFlow.getReferences() : null;
                    if (flowReferences != null) {
                        count += flowReferences.size();
                    }
                    if (attachments != null) {
                        count += attachments.size();
                    }
                    if (mView != null) {
                        mView.setTotalAttachmentCount(count);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    int count = 0;
                    if (attachments != null) {
                        count += attachments.size();
                    }
                    if (mView != null) {
                        mView.setTotalAttachmentCount(count);
                    }
                }
            });
            // Uses canWrite() here, which is true until the binder loads; the member-update
            // callback below refreshes it with the binder interactor's value.
            mView.updateViewsAfterRoleChange(isEditable(), canWrite());
        }

        if (mBinderObject != null) {
            // Only a successful load and member updates are acted on; every other binder event is
            // ignored.
            mBinderInteractor.init(new BinderInteractor.OnBinderCallback() {
                @Override
                public void onBinderLoadSuccess(boolean upToDate) {
                    // Subscribing to members after the load is what makes onBinderMembersUpdated
                    // fire, which keeps the editable state in step with role changes.
                    mBinderInteractor.subscribeMembers(null);
                }

                @Override
                public void onBinderLoadError(int errorCode, String errorDescription) {

                }

                @Override
                public void onBinderLoadFailed(int errorCode, String errorDescription) {

                }

                @Override
                public void onBinderUpdated() {

                }

                @Override
                public void onBinderDeleted() {

                }

                @Override
                public void onBinderMembersCreated(List<BinderMember> list) {

                }

                @Override
                public void onBinderMembersUpdated(List<BinderMember> list) {
                    updateViewsAfterRoleChange(mBinderInteractor.canWrite());
                }

                @Override
                public void onBinderMembersDeleted(List<BinderMember> list) {

                }

                @Override
                public void onBinderUpToDate() {

                }

                @Override
                public void onBinderUpToDateFailed(int errorCode, String errorDescription) {

                }

                @Override
                public void onBinderThumbnailUpdated() {

                }

                @Override
                public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

                }

                @Override
                public void onBinderMemberTyping(BinderMember binderMember, long timestamp) {

                }
            });
            // The load needs the id set in initialize; an empty id comes from getBinderId when the
            // entity type is not one of the four handled kinds.
            mBinderInteractor.load(mBinderObject.getObjectId(), null);
        }
    }

    private void initFlowInteractor() {
        flowInteractor = createFlowInteractor();
        // Initializes the interactor with only the flow; the other four arguments are passed as
        // null.
        flowInteractor.init(flow, null, null, null, null);
    }

    /**
     * Cleans up any earlier interactor before replacing it, so a repeated initialize does not
     * leave a live one behind.
     */
    private void initProfileInteractor() {
        if (profileInteractor != null) {
            profileInteractor.cleanup();
        }
        if (todo != null) {
            profileInteractor = createProfileInteractor();
            profileInteractor.init(todo, this);
        }
    }

    private boolean isEditable() {
        return todo != null && !todo.isCompleted();
    }

    /**
     * Factory methods used by initProfileInteractor and initFlowInteractor; saveDueDate builds its
     * own flow interactor directly instead.
     */
    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    BinderFlowInteractor createFlowInteractor() {
        return new BinderFlowInteractorImpl();
    }

    @Subscribe
    public void processEvent(ActionEvent event) {
        int id = event.getId();
        // copy or move the to-do into the selected binder
        if (id == 180) {
            showProgress();
            UserBinder targetBinder = (UserBinder)event.getSource();
            Log.i(TAG, "ACTION_TODO_COPY_MOVE: targetBinder={}", targetBinder);
            if (profileInteractor != null) {
                // Copies first and, in move mode, deletes the original only after the copy
                // succeeds, so a failed copy never removes the to-do.
                profileInteractor.copyTodo(targetBinder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "copyTodo: success");
                        if (isMove) {
                            profileInteractor.deleteTodo(new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {
                                    Log.i(TAG, "onCompleted called with: response = {}", aVoid);
                                    // Hides progress before closing, and then closes the view and
                                    // shows the move message, since the to-do no longer exists in
                                    // this binder.
                                    hideProgress();
                                    if (mView != null) {
                                        mView.closeView();
                                        mView.showMoveSuccessMessage();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                                    hideProgress();
                                    showError(errorMsg);
                                }
                            });
                        } else {
                            hideProgress();
                            if (mView != null) {
                                mView.showCopySuccessMessage();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "copyTodo: errorCode = {}, message = {}", errorCode, errorMsg);
                        hideProgress();
                        showError(errorMsg);
                    }
                });
            }
        }
    }

    /**
     * A binder member shows its team name when it is a team and its own name otherwise; a binder
     * member with an empty id leaves the current name unchanged. Any other user shows its name,
     * and null clears the field.
     */
    public void selectAssignee(UserObject member) {
        Log.i(TAG, "selectAssignee: member={}", member);
        if (member instanceof BinderMember) {
            if (!TextUtils.isEmpty(member.getId())) {
                if (((BinderMember) member).isTeam()) {
                    mView.setAssigneeName(((BinderMember) member).getTeamName());
                } else {
                    mView.setAssigneeName(member.getName());
                }
            }
        } else if (member != null) {
            mView.setAssigneeName(member.getName());
        } else {
            mView.setAssigneeName("");
        }
    }

    @Override
    public void onTodoUpdated() {

    }

    @Override
    public void onTodoDeleted() {
        if (mView != null) {
            mView.closeView();
        }
    }

    @Override
    public void onTodoReminderUpdated() {

    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> list) {

    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> list) {

    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> list) {

    }

    @Override
    public void onCommentsUpdated(List<BinderComment> list) {

    }

    @Override
    public void onCommentsDeleted(List<BinderComment> list) {

    }

    @Override
    public void onCommentsCreated(List<BinderComment> list) {

    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> list) {

    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> list) {

    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> list) {

    }

    public void save(String newTitle, List<String> keywords, String newDescription) {
        Log.i(TAG, "save: newTitle={}, newDescription={}", newTitle, newDescription);
        // Completed to-dos and a missing to-do are rejected before any comparison, so nothing is
        // sent for them.
        if (!isEditable()) {
            Log.i(TAG, "save: the to-do is already completed!");
            return;
        }
        if (todo == null) {
            Log.w(TAG, "save: no to-do object!");
            return;
        }
        boolean titleChanged = false;
        // An empty new title never counts as a change, so a blank title field cannot wipe the
        // name; for example, "" against "Plan" sends null for the title and keywords.
        if (StringUtils2.isNotEmpty(newTitle)) {
            if (!StringUtils2.equals(newTitle, todo.getName())) {
                titleChanged = true;
            }
        }

        boolean descriptionChanged = false;
        // The description is compared directly, so clearing it counts as a change when a note
        // existed.
        if (!StringUtils2.equals(newDescription, todo.getNote())) {
            descriptionChanged = true;
        }

        if (profileInteractor != null) {
            // Unchanged fields are passed as null, and keywords travel only when the title
            // changed; only failures are shown to the user.
            profileInteractor.update(titleChanged ? newTitle : null, titleChanged ? keywords : null, descriptionChanged ? newDescription : null, -1L, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "save: success");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    showError(errorMsg);
                }
            });
        }
    }

    public void savePriority(boolean highPriority) {
        Log.i(TAG, "savePriority: highPriority={}", highPriority);
        if (!isEditable()) {
            Log.i(TAG, "saveTitle: the to-do is already completed!");
            return;
        }
        // The isEditable check has already ruled out a null to-do, so reading the mark here is
        // safe; equal values send no request.
        if (profileInteractor != null && highPriority != todo.isMarked()) {
            profileInteractor.markFlagged(highPriority, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "savePriority: success");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "savePriority: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    public void saveAssignee(UserObject newAssignee) {
        Log.i(TAG, "saveAssignee: newAssignee={}", newAssignee);
        if (!isEditable()) {
            Log.i(TAG, "saveAssignee: the to-do is already completed!");
            return;
        }
        // Counts null and a set assignee as different in either direction, so clearing the
        // assignee is sent; null against null, or two equal users, sends nothing.
        boolean isChanged = (newAssignee == null && todo.getAssignee() != null) || (newAssignee != null && !newAssignee.equals(todo.getAssignee()));
        if (profileInteractor != null && isChanged) {
            profileInteractor.assignTo(newAssignee, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "saveAssignee: success");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "saveAssignee: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "saveAssignee: assignee is not changed!");
        }
    }

    public void saveDueDate(long timeInMillis) {
        Log.i(TAG, "saveDueDate: timeInMillis={}, mFlow={}", timeInMillis, flow);
        if (!isEditable()) {
            Log.i(TAG, "saveDueDate: the to-do is already completed!");
            return;
        }
        // Needs the flow found by fetchFlow, so the due date cannot be saved before the flow is
        // known or for a to-do without one. Equal dates send no request.
        if (flow != null && timeInMillis != flow.getDueDate()) {
            // A fresh flow interactor is built and initialized for each save rather than reusing
            // the shared one.
            BinderFlowInteractor binderFlowInteractor = new BinderFlowInteractorImpl();
            binderFlowInteractor.init(flow, null, null, null, null);
            binderFlowInteractor.setDueDate(timeInMillis, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "saveDueDate: success");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "saveDueDate: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    public void saveRemindOn(Long timeInMillis) {
        Log.i(TAG, "saveRemindOn: timeInMillis={}", timeInMillis);
        if (!isEditable()) {
            Log.i(TAG, "saveRemindOn: the to-do is already completed!");
            return;
        }
        // The boxed argument is unboxed for the comparison with the stored reminder time, so an
        // unchanged time is only logged.
        if (profileInteractor != null && timeInMillis != todo.getReminderTime()) {
            profileInteractor.setReminderMe(timeInMillis, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "saveRemindOn: success");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "saveRemindOn: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        } else {
            Log.w(TAG, "saveRemindOn: remind date is not changed!");
        }
    }

    public void addAttachments(final List<EntityBase> addedAttachments) {
        Log.i(TAG, "addAttachments: addedAttachments={}", addedAttachments);
        if (!isEditable()) {
            Log.i(TAG, "saveTitle: the to-do is already completed!");
            return;
        }
        if (profileInteractor != null) {
            // The whole list is sent in one call; a failure is both logged and shown to the user.
            profileInteractor.createReferences(addedAttachments, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "onCompleted called with: response = {}", aVoid);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                    showError(errorMsg);
                }
            });
        }
    }

    public void removeAttachments(List<EntityBase> removedAttachments) {
        Log.i(TAG, "removeAttachments: removedAttachments={}", removedAttachments);
        if (!isEditable()) {
            Log.i(TAG, "removeAttachments: the to-do is already completed!");
            return;
        }
        // Each removed item becomes its own delete request, routed by type: to-do references go
        // through the profile interactor and flow references through the flow interactor. Any
        // other entity type is skipped, and failures are only logged.
        if (removedAttachments != null && !removedAttachments.isEmpty()) {
            for (EntityBase attachment : removedAttachments) {
                if (BinderReference.class.isInstance(attachment)) {
                    if (profileInteractor != null) {
                        profileInteractor.deleteReference((BinderReference) attachment, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.i(TAG, "removeAttachments: success");
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "removeAttachments: errorCode={}, message={}", errorCode, errorMsg);
                            }
                        });
                    }
                } else if (attachment instanceof FlowReference) {
                    if (flowInteractor != null) {
                        flowInteractor.deleteReference((FlowReference) attachment, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.i(TAG, "removeAttachments: success");
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "removeAttachments: errorCode={}, message={}", errorCode, errorMsg);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Only records the mode and asks the view to pick a target binder; the copy itself starts when
     * the bus delivers the resulting action event to processEvent.
     */
    public void copyOrMoveTo(boolean isMove) {
        Log.i(TAG, "copyOrMoveTo: isMove={}", isMove);
        this.isMove = isMove;
        if (mView != null) {
            mView.selectTargetBinder(isMove);
        }
    }

    /**
     * Unlike the save methods, this does not check isEditable, so a completed to-do can still be
     * deleted; the shared callback only hides progress.
     */
    public void delete() {
        Log.i(TAG, "delete");
        if (profileInteractor != null) {
            showProgress();
            profileInteractor.deleteTodo(getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    /**
     * Resolves the flow owning the base entity through one server request and reports the result
     * only through the callback. A missing entity is answered at once with error 404.
     */
    private void fetchFlow(final Interactor.Callback<BinderFlow> flowCallback) {
        Log.i(TAG, "fetchFlow: mBaseObject={}", baseObject);
        if (baseObject == null) {
            Log.w(TAG, "fetchFlow: no entity!");
            if (flowCallback != null) {
                flowCallback.onError(404, "no item object");
            }
            return;
        }
        // Each request gets a random UUID as its id and is scoped to the binder id, with the
        // entity's own id sent as the item id.
        JsonRequest request = new JsonRequest("GET_FLOW_FROM_ITEMOBJECT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(getBinderId());
        request.addDataItem("item_id", baseObject.getId());
        SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                Log.i(TAG, "fetchFlow: response={}", jsonResponse);
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = jsonResponse.getDatas();
                    // This local shadows the field of the same name, so the field keeps the
                    // original entity while the response is parsed.
                    BinderFlow baseObject = null;
                    if (datas != null) {
                        String flowId = datas.stringValueWithKey("flow_id");
                        // A success response without a flow id reports null through onCompleted
                        // rather than an error, so callers must handle a null flow.
                        if (!StringUtils2.isEmpty(flowId)) {
                            // The flow built here carries only its id and binder id; other fields
                            // such as the due date or references are filled only if the flow
                            // interactor or its getters load them.
                            baseObject = new BinderFlow();
                            baseObject.setId(flowId);
                            baseObject.setObjectId(getBinderId());
                        }
                    }
                    if (flowCallback != null) {
                        flowCallback.onCompleted(baseObject);
                    }
                } else {
                    if (flowCallback != null) {
                        // Server failures pass the response's own code and description straight
                        // through to the caller.
                        flowCallback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

}
