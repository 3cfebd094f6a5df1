/*
 * Drives one flow on a binder through the shared binder SDK: init stores the flow and the listener
 * callbacks, and every other call becomes a JsonRequest tagged with the flow's ids and a fresh
 * UUID request id. One-shot edits report back through the Interactor.Callback passed with them.
 * Subscriptions register a listener under their request id and then send a long request. The first
 * reply goes to the caller's callback, and later pushes go to handlers that update id-keyed caches
 * and notify the callbacks given to init. init must run before any other call, and cleanup drops
 * every active subscription.
 */
package com.belrazo.binder.model.interactor;

import android.net.Uri;

import com.belrazo.binder.model.SdkFactory;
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
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one subscription id per pushed list plus the flow itself. Each id is null while that list
 * is not subscribed. A new subscribe call for a list first drops the old one, so at most one
 * listener per list is live in an instance.
 */
public class BinderFlowInteractorImpl implements BinderFlowInteractor {
    private final static String TAG = "BinderFlowInteractorImpl";
    /**
     * Taken from SdkFactory when the instance is built. Every request, listener registration and
     * unregistration in this class goes through it.
     */
    private final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    /**
     * Set only by init and read by most methods without a null check. Calling anything except
     * update or setCompleted before init therefore fails with a NullPointerException instead of
     * reaching the callback.
     */
    private BinderFlow flow;
    /**
     * Carries only the flow's binder id. Uploads use it as their object id and to initialise the
     * import helper, so uploaded references are tagged with the binder id rather than with
     * flow.getObjectId().
     */
    private BinderObject binderObject;

    /**
     * Request id of the flow subscription and also the key its listener is registered under.
     * unsubscribeFlow tests it to decide whether there is anything to tear down.
     */
    private String flowSubscribeId;
    /**
     * These ids follow the same rule as flowSubscribeId for the references, activities,
     * checklists, checklist tasks and checklist templates lists: set by the matching subscribe
     * call and set back to null by its unsubscribe helper.
     */
    private String referencesSubscribeId;
    private String activitiesSubscribeId;
    private String checklistsSubscribeId;
    private String checklistTasksSubscribeId;
    private String checklistTemplatesSubscribeId;
    /**
     * Identity caches keyed by server id, one per pushed list. The list and push handlers reuse
     * the cached object for a known id, so callers keep seeing the same instance across replies.
     * Entries leave only on a DELETE push; cleanup and unsubscribing leave the maps as they are.
     */
    private Map<String, BinderFeed> feeds = new HashMap<>();
    private Map<String, BinderChecklist> checklists = new HashMap<>();
    /**
     * Shared by every checklist. Subscribing to another checklist's tasks replaces the listener
     * but keeps the tasks cached from the previous one, and a matching id reuses that object.
     */
    private Map<String, ChecklistTask> checklistTasks = new HashMap<>();
    private Map<String, ChecklistTemplate> checklistTemplates = new HashMap<>();
    private Map<String, FlowReference> references = new HashMap<>();

    /**
     * Long-lived listeners set by init. The push handlers check each one for null before calling
     * it, so passing null to init simply silences that kind of event.
     */
    private BinderFlowInteractor.OnBinderFlowCallback binderFlowCallback;
    private BinderFlowInteractor.OnFlowActivityCallback activityCallback;
    private BinderFlowInteractor.OnFlowChecklistCallback checklistCallback;
    private BinderFlowInteractor.OnChecklistTaskCallback checklistTaskCallback;

    /**
     * Must be called before any other method. It stores a reference to newFlow, so later
     * comparisons in update, setFlagged and updateChecklistTemplate read whatever that object
     * holds at the time. Calling init again swaps the flow and callbacks but leaves existing
     * subscriptions and caches untouched.
     */
    @Override
    public void init(BinderFlow newFlow, OnBinderFlowCallback newBinderFlowCallback,
            OnFlowActivityCallback newActivityCallback,
            OnFlowChecklistCallback newChecklistCallback,
            OnChecklistTaskCallback newChecklistTaskCallback) {
        flow = newFlow;
        // A fresh BinderObject is built on each init with only its object id set, taken from the
        // flow's binder id; upload requests and upload results use this id.
        binderObject = new BinderObject();
        binderObject.setObjectId(flow.getBinderId());
        binderFlowCallback = newBinderFlowCallback;

        activityCallback = newActivityCallback;
        checklistCallback = newChecklistCallback;
        checklistTaskCallback = newChecklistTaskCallback;
    }

    /**
     * Tears down all six subscriptions. Each helper does nothing when its id is null, so a second
     * cleanup, or one before any subscribe, sends nothing. Only the flow teardown contacts the
     * server; the others just unregister the local listener. Callbacks and caches are kept.
     */
    @Override
    public void cleanup() {
        unsubscribeFlow();
        unsubscribeActivities();
        unsubscribeReferences();
        unsubscribeChecklists();
        unsubscribeChecklistTasks();
        unsubscribeChecklistTemplates();
    }

    /**
     * Starts the flow event subscription. A second call first tears down the previous one, so the
     * old listener stops receiving pushes and only the newest responseCallback is answered.
     */
    @Override
    public void subscribe(final Interactor.Callback<Void> responseCallback) {
        unsubscribeFlow();

        // The random request id doubles as the listener key. Registering before sending means the
        // listener is already in place when the first reply for this id comes back.
        flowSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(flowSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String responseId) {
                // onExecute answers the caller once. Success completes with null; any other code
                // type passes on the SDK's error code and description.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }

            // Later pushes on the same id bypass responseCallback and go to handleFlowEvent, which
            // notifies binderFlowCallback.
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                handleFlowEvent(response);
            }
        });

        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD_FLOW");
        req.setRequestId(flowSubscribeId);
        // Marks the request as a subscription and addresses it by the flow's item id and object
        // id. sendLongRequest takes no listener because replies return through the one registered
        // above.
        req.setSubscribe(true);
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        Log.i(TAG, "subscribe(), request={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * Chooses the payload from the assignee's type. Null clears the assignment through the is_null
     * option; a BinderMember that is a team sends only assignee_team_id; a TeamMember sends
     * assignee_id plus its own assignee_team_id; any other UserObject sends only assignee_id.
     */
    @Override
    public void assignTo(UserObject newAssignee, final Interactor.Callback<Void> responseCallback) {
        JsonRequest req = new JsonRequest("BOARD_REQUEST_ASSIGN_FLOW");
        // Each one-shot request gets its own random id, because the response listener is passed
        // directly to sendRequest rather than registered under the id.
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());

        if (newAssignee == null) {
            req.addOptionItem("is_null", Boolean.TRUE);
        } else {
            // The team check comes first, so a team BinderMember is routed to its team's id and
            // never reaches the user-id branch.
            if (newAssignee instanceof BinderMember && ((BinderMember) newAssignee).isTeam()) {
                BinderMember member = (BinderMember) newAssignee;
                req.addDataItem("assignee_team_id", member.getTeam().getTeamId());
            } else {
                req.addDataItem("assignee_id", newAssignee.getUserId());
                // Example: a TeamMember with user id u1 and team id t1 yields assignee_id=u1 and
                // assignee_team_id=t1 in the same request.
                if (newAssignee instanceof TeamMember) {
                    req.addDataItem("assignee_team_id",
                            ((TeamMember) newAssignee).getTeamId());
                }
            }
        }

        Log.i(TAG, "assignTo(), req={}", req);
        // Success completes with null; any other code type passes through the SDK error code and
        // description. Every one-shot request in this class that returns Void handles its reply
        // the same way.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void makeTodo(boolean todo, String todoName, List<String> mentionedUserIds,
            final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "makeTodo: isTodo={}, name={}", todo, todoName);
        JsonRequest req = new JsonRequest("BASIC_FLOW_REQUEST_SET_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("is_todo", todo);
        if (todo && !StringUtils2.isEmpty(todoName)) {
            req.addDataItem("name", todoName);
        } else if (todo) {
            throw new IllegalArgumentException("name must be specified!");
        }
        // Mentions are attached only when the list is non-empty; null and an empty list behave the
        // same. The same rule applies to every mentionedUserIds parameter in this class.
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }

        Log.i(TAG, "makeTodo: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });

    }

    @Override
    public void update(String flowName, List<String> mentionedUserIds, String flowDescription,
            boolean flowFlagged, final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "update: name={}, description={}, marked={}", flowName, flowDescription,
                flowFlagged);

        // The guard also covers a null flow, so this method, unlike most others here, fails
        // through the callback instead of throwing when init was skipped.
        if (flow == null || !flow.hasTodoFlag()) {
            if (responseCallback != null) {
                responseCallback.onError(500, "Invalid flow");
            }
            return;
        }

        JsonRequest req = new JsonRequest("FLOW_REQUEST_UPDATE_FLOW_INFO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());

        //resolve data items
        if (!StringUtils2.isEqual(flowName, flow.getName())) {
            req.addDataItem("name", flowName);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        if (!StringUtils2.isEqual(flowDescription, flow.getNote())) {
            req.addDataItem("note", flowDescription);
        }
        if (flowFlagged != flow.isMarked()) {
            req.addDataItem("is_marked", flowFlagged);
        }

        Log.i(TAG, "makeTodo: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setDueDate(long dueDate, final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "setDueDate: dueTime={}", dueDate);
        JsonRequest req = new JsonRequest("FLOW_SET_DUE_DATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("due_time", dueDate);

        Log.i(TAG, "setDueDate: req={}", req);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends is_bookmarked on every call without comparing it to the flow's current state, also
     * through sendBytesRequest.
     */
    @Override
    public void setBookmarked(boolean mark, final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "setBookmarked: bookmarked={}", mark);
        JsonRequest req = new JsonRequest("FLOW_BOOKMARK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("is_bookmarked", mark);

        Log.i(TAG, "setBookmarked: req={}", req);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setFlagged(boolean flagged, final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "setFlagged: flagged={}", flagged);
        JsonRequest req = new JsonRequest("FLOW_REQUEST_UPDATE_FLOW_INFO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        if (flagged != flow.isMarked()) {
            req.addDataItem("is_marked", flagged);
        }

        Log.i(TAG, "setFlagged: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setReminderMe(long reminderMe, final Interactor.Callback<Void> responseCallback) {
        JsonRequest req = new JsonRequest("FLOW_REQUEST_SET_REMINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("reminder_time", reminderMe);

        Log.i(TAG, "setReminderMe(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setCompleted(boolean completed, final Interactor.Callback<Void> responseCallback) {
        if (flow == null || !flow.hasTodoFlag()) {
            if (responseCallback != null) {
                responseCallback.onError(500, "Invalid flow");
            }
            return;
        }

        JsonRequest req = new JsonRequest("FLOW_REQUEST_SET_COMPLETE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("is_completed", completed);

        Log.i(TAG, "setCompleted: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * An empty or null name fails locally with code 404. On success the reply's item_id becomes a
     * stub BinderChecklist holding only that id and the flow's object id; if the reply carries no
     * data, the callback completes with null.
     */
    @Override
    public void createCheckList(String checkListName, List<String> mentionedUserIds,
            final Interactor.Callback<BinderChecklist> responseCallback) {
        Log.i(TAG, "createCheckList: checklistName={}", checkListName);
        if (StringUtils2.isEmpty(checkListName)) {
            Log.w(TAG, "createCheckList: <checklistName> must not be empty!");
            if (responseCallback != null) {
                responseCallback.onError(404, "No checklist name");
            }
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_FLOW_CHECKLIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("name", checkListName);
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }

        Log.i(TAG, "createCheckList: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderChecklist checklist = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        String itemId = datas.stringValueWithKey("item_id");
                        // The stub is not put into the checklists cache, so it is a different
                        // object from the one the list handlers create for the same id.
                        checklist = new BinderChecklist();
                        checklist.setId(itemId);
                        checklist.setObjectId(flow.getObjectId());
                    }

                    if (responseCallback != null) {
                        responseCallback.onCompleted(checklist);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });

    }

    /**
     * Checks in order for a null checklist, then an empty new name, then whether anything changed.
     * Each early exit answers through the callback without sending a request.
     */
    @Override
    public void updateChecklist(final BinderChecklist checklist, String newChecklistName,
            List<String> mentionedUserIds,
            final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "updateChecklist: newChecklistName={}", newChecklistName);
        if (checklist == null) {
            Log.w(TAG, "updateChecklist: <checklist> must not be null!");
            if (responseCallback != null) {
                responseCallback.onError(404, "No checklist");
            }
            return;
        }

        if (StringUtils2.isEmpty(newChecklistName)) {
            Log.w(TAG, "updateChecklist: <newChecklistName> must not be empty!");
            if (responseCallback != null) {
                responseCallback.onError(404, "No task name");
            }
            return;
        }

        if (StringUtils2.isEqual(newChecklistName, checklist.getName())
                && (mentionedUserIds == null || mentionedUserIds.isEmpty())) {
            Log.w(TAG, "updateChecklist: no changes, ignore it!");
            if (responseCallback != null) {
                responseCallback.onCompleted(null);
            }
            return;
        }
        JsonRequest req = new JsonRequest("UPDATE_FLOW_CHECKLIST");
        req.setRequestId(UUID.randomUUID().toString());
        // The request is addressed by the checklist's own id, together with the flow's object id.
        req.setItemId(checklist.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("name", newChecklistName);
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }

        Log.i(TAG, "updateChecklist: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Unlike updateChecklist, the request is addressed to the flow's item id and names the
     * checklist in the checklist_id data item. A null checklist fails locally with 404.
     */
    @Override
    public void deleteChecklist(final BinderChecklist newChecklist,
            final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "deleteChecklist");
        if (newChecklist == null) {
            Log.w(TAG, "deleteChecklist: <checklist> must not be null!");
            if (responseCallback != null) {
                responseCallback.onError(404, "No checklist");
            }
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_FLOW_CHECKLIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("checklist_id", newChecklist.getId());

        Log.i(TAG, "deleteChecklist: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Rejects a null checklist or an empty task name locally with 404; otherwise it addresses the
     * checklist by its id. The reply's data is not read, so the callback completes with null and
     * the new task arrives only through the task caches.
     */
    @Override
    public void createChecklistTask(BinderChecklist checklist, String taskName,
            List<String> mentionedUserIds,
            final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "createChecklistTask: taskName={}", taskName);
        if (checklist == null) {
            Log.w(TAG, "createChecklistTask: <checklist> must not be null!");
            if (responseCallback != null) {
                responseCallback.onError(404, "No checklist");
            }
            return;
        }

        if (StringUtils2.isEmpty(taskName)) {
            Log.w(TAG, "createChecklistTask: <taskName> must not be empty!");
            if (responseCallback != null) {
                responseCallback.onError(404, "No task name");
            }
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_FLOW_CHECKLIST_TASK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(checklist.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("name", taskName);
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }

        Log.i(TAG, "createChecklistTask: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Only a null task is rejected. An empty name is left out, so a call can change just the
     * completion state. is_completed is sent on every call, so a rename also carries the caller's
     * completion value.
     */
    @Override
    public void updateChecklistTask(final ChecklistTask checklistTask, String newTaskName,
            List<String> mentionedUserIds,
            boolean isCompleted, final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "updateChecklistTask: newTaskName={}", newTaskName);
        if (checklistTask == null) {
            Log.w(TAG, "updateChecklistTask: <checklistTask> must not be null!");
            if (responseCallback != null) {
                responseCallback.onError(404, "No checklist task");
            }
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_FLOW_CHECKLIST_TASK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(checklistTask.getId());
        req.setObjectId(this.flow.getObjectId());
        if (StringUtils2.isNotEmpty(newTaskName)) {
            req.addDataItem("name", newTaskName);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        req.addDataItem("is_completed", isCompleted);

        Log.i(TAG, "updateChecklistTask: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Needs both the checklist and the task. The checklist's id addresses the request and the task
     * id travels as task_id. A null checklist is reported before a null task.
     */
    @Override
    public void deleteChecklistTask(BinderChecklist checklist, ChecklistTask task,
            final Interactor.Callback<Void> responseCallback) {
        if (checklist == null) {
            Log.w(TAG, "deleteChecklistTask: <checklist> must not be null!");
            if (responseCallback != null) {
                responseCallback.onError(404, "No checklist");
            }
            return;
        }

        if (task == null) {
            Log.w(TAG, "deleteChecklistTask: <task> must not be null!");
            if (responseCallback != null) {
                responseCallback.onError(404, "No checklist task");
            }
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_FLOW_CHECKLIST_TASK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(checklist.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("task_id", task.getId());

        Log.i(TAG, "deleteChecklistTask: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Clip upload from a file path: no Uri, no file descriptor, and attach_clip set to true.
     */
    @Override
    public void uploadClipFile(BinderFolder destFolder, String clipFilePath, String clipFileName,
            Interactor.Callback<BinderReference> responseCallback) {
        uploadFile(destFolder, null, clipFilePath, clipFileName, false, true, responseCallback);
    }

    /**
     * Resource upload from a content Uri: the Uri's string form becomes the path item and
     * use_file_descriptor is true.
     */
    @Override
    public void uploadResourceFile(BinderFolder destFolder, Uri resFileUri, String resFileName,
            Interactor.Callback<BinderReference> responseCallback) {
        uploadFile(destFolder, resFileUri, null, resFileName, true, false, responseCallback);
    }

    /**
     * Resource upload from a file path: both options are false.
     */
    @Override
    public void uploadResourceFile(BinderFolder destFolder, String resFilePath, String resFileName,
            Interactor.Callback<BinderReference> responseCallback) {
        uploadFile(destFolder, null, resFilePath, resFileName, false, false, responseCallback);
    }

    /**
     * Shared upload path for the three public upload methods. useFileDescriptor picks which source
     * fills the path item, so it must be true only when uri is non-null. The import helper
     * supplies the upload ids first, and the request is sent only if both ids are present.
     */
    private void uploadFile(BinderFolder destFolder, Uri uri, String path, String fileName,
            boolean useFileDescriptor, boolean attach,
            final Interactor.Callback<BinderReference> responseCallback) {
        Log.i(TAG, "uploadResourceFile: path={}, fileName={}", path, fileName);
        // The guard passes when either source is present. Example: uri=null with path=/tmp/a.png
        // passes; uri=null with an empty path fails with 404.
        if (uri == null && StringUtils2.isEmpty(path)) {
            Log.w(TAG, "uploadResourceFile: no file uri or path!");
            if (responseCallback != null) {
                responseCallback.onError(404, "no file uri or path");
            }
            return;
        }

        // A new helper is created per upload and bound to binderObject. generateUploadFileFeed
        // fills mFeedId and mFileId of the feed object passed in, and an empty value for either
        // ends the upload with error 500.
        FileImportInteractor importInteractor = new FileImportInteractorImpl();
        importInteractor.init(binderObject);
        FileImportInteractor.UploadFileFeed uploadFileFeed =
                new FileImportInteractor.UploadFileFeed();
        importInteractor.generateUploadFileFeed(uploadFileFeed);
        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", uploadFileFeed.mFeedId,
                uploadFileFeed.mFileId);
        if (StringUtils2.isEmpty(uploadFileFeed.mFeedId) || StringUtils2.isEmpty(uploadFileFeed.mFileId)) {
            Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
            if (responseCallback != null) {
                responseCallback.onError(500, "generate upload id failed");
            }
            return;
        }

        JsonRequest req = new JsonRequest("FLOW_UPLOAD_ATTACHMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(binderObject.getObjectId());
        // Progress reporting is requested; the response handler calls back only on a SUCCESS or
        // ERROR code.
        req.setReportProgress(true);
        req.addDataItem("path", useFileDescriptor ? uri.toString() : path);
        // A null file name is sent as an empty string. The two generated ids go with the request,
        // and the two options carry the flags passed in.
        req.addDataItem("name", fileName == null ? "" : fileName);
        req.addDataItem("upload_id", uploadFileFeed.mFeedId);
        req.addDataItem("upload_file_id", uploadFileFeed.mFileId);
        req.addOptionItem("attach_clip", attach);
        req.addOptionItem("use_file_descriptor", useFileDescriptor);

        Log.i(TAG, "uploadResourceFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                handleUploadResourceResponse2(response, responseCallback);
            }
        });
    }

    /**
     * Each text form is trimmed and added only when non-empty; for example, a message of "  hi "
     * is sent as text=hi. If both forms are empty, the request still goes out without any text
     * item.
     */
    @Override
    public void sendTextMessage(String message, String richMessage, List<String> mentionedUserIds,
            final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "sendTextMessage: text={}, richText={}", message, richMessage);

        JsonRequest req = new JsonRequest("CREATE_FLOW_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        if (!StringUtils2.isEmpty(message)) {
            req.addDataItem("text", message.trim());
        }
        if (!StringUtils2.isEmpty(richMessage)) {
            req.addDataItem("rich_text", richMessage.trim());
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }

        Log.i(TAG, "sendTextMessage: req={}", req);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });

    }

    /**
     * Addressed by the comment's own id, unlike deleteTextMessage, which uses the flow id plus
     * comment_id. Text fields follow sendTextMessage's rules, and is_modified=true is added on
     * every call.
     */
    @Override
    public void updateTextMessage(BinderComment message, String newMessage, String newMessageRich,
            List<String> mentionedUserIds,
            final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "updateTextMessage: text={}, richText={}", newMessage, newMessageRich);
        if (message == null) {
            Log.w(TAG, "updateTextMessage: no comment object!");
            if (responseCallback != null) {
                responseCallback.onError(404, "No comment");
            }
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_FLOW_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(message.getId());
        req.setObjectId(flow.getObjectId());
        if (!StringUtils2.isEmpty(newMessage)) {
            req.addDataItem("text", newMessage.trim());
        }
        if (!StringUtils2.isEmpty(newMessageRich)) {
            req.addDataItem("rich_text", newMessageRich.trim());
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        req.addDataItem("is_modified", Boolean.TRUE);

        Log.i(TAG, "updateTextMessage: req={}", req);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });

    }

    /**
     * A null comment fails locally with 404. Otherwise the flow's item id addresses the request
     * and the comment id travels as comment_id.
     */
    @Override
    public void deleteTextMessage(BinderComment message,
            final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "deleteTextMessage");
        if (message == null) {
            Log.w(TAG, "deleteTextMessage: no comment object!");
            if (responseCallback != null) {
                responseCallback.onError(404, "No comment");
            }
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_FLOW_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.addDataItem("comment_id", message.getId());

        Log.i(TAG, "deleteTextMessage: req={}", req);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });

    }

    /**
     * Follows subscribe's pattern for the flow's activities. The first reply builds the full list
     * for responseCallback, and later pushes become create, update and delete calls on
     * activityCallback. The property data item selects which list RETRIEVE_LIST returns.
     */
    @Override
    public void subscribeActivities(
            final Interactor.Callback<List<BinderFeed>> responseCallback) {
        Log.i(TAG, "subscribeActivities");
        unsubscribeActivities();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        activitiesSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(activitiesSubscribeId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onExecute(JsonResponse response, String responseId) {
                        handleActivitiesResponse(response, responseCallback);
                    }

                    @Override
                    public void onResponse(JsonResponse response, String responseId) {
                        handleActivitiesUpdate(response);
                    }
                });

        // The id is set on the request only after the listener is registered under it, so the
        // listener is ready before sendLongRequest.
        req.setRequestId(activitiesSubscribeId);
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "activities");

        Log.i(TAG, "subscribeActivities(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * Same pattern for references. The first reply goes through handleReferencesResponse2, which
     * passes on only references with files. Pushes go to handleReferencesUpdate, which reports to
     * binderFlowCallback.
     */
    @Override
    public void subscribeReferences(
            final Interactor.Callback<List<FlowReference>> responseCallback) {
        Log.i(TAG, "subscribeReferences");
        unsubscribeReferences();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        referencesSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(referencesSubscribeId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onExecute(JsonResponse response, String responseId) {
                        handleReferencesResponse2(response, responseCallback);
                    }

                    @Override
                    public void onResponse(JsonResponse response, String responseId) {
                        handleReferencesUpdate(response);
                    }
                });

        req.setRequestId(referencesSubscribeId);
        req.setObjectId(this.flow.getObjectId());
        req.setItemId(this.flow.getId());
        req.setSubscribe(true);
        req.addDataItem("property", "references");

        Log.i(TAG, "subscribeReferences(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * Same pattern for the flow's checklists, with pushes reported to checklistCallback.
     */
    @Override
    public void subscribeChecklists(
            final Interactor.Callback<List<BinderChecklist>> responseCallback) {
        Log.i(TAG, "subscribeChecklists");
        unsubscribeChecklists();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        checklistsSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(checklistsSubscribeId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onExecute(JsonResponse response, String responseId) {
                        handleChecklistsResponse(response, responseCallback);
                    }

                    @Override
                    public void onResponse(JsonResponse response, String responseId) {
                        handleChecklistsUpdate(response);
                    }
                });

        req.setRequestId(checklistsSubscribeId);
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "checklists");

        Log.i(TAG, "subscribeChecklists(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * A null checklist returns before anything else: no callback is called, and any existing task
     * subscription stays active because the unsubscribe comes after the check.
     */
    @Override
    public void subscribeChecklistTasks(BinderChecklist checklist,
            final Interactor.Callback<List<ChecklistTask>> responseCallback) {
        Log.i(TAG, "subscribeChecklistTasks");
        if (checklist == null) {
            Log.w(TAG, "subscribeChecklistTasks: <checklist> must not be null!");
            return;
        }

        unsubscribeChecklistTasks();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        checklistTasksSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(checklistTasksSubscribeId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onExecute(JsonResponse response, String responseId) {
                        handleChecklistTasksResponse(response, responseCallback);
                    }

                    @Override
                    public void onResponse(JsonResponse response, String responseId) {
                        handleChecklistTasksUpdate(response);
                    }
                });

        req.setRequestId(checklistTasksSubscribeId);
        // Unlike the other lists, the request is addressed by the checklist's id and object id
        // rather than the flow's.
        req.setItemId(checklist.getId());
        req.setObjectId(checklist.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "checklist_tasks");

        Log.i(TAG, "subscribeChecklistTasks(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * Templates are scoped to the binder: the request carries only the binder id as object id and
     * no item id.
     */
    @Override
    public void subscribeChecklistTemplates(
            final Interactor.Callback<List<ChecklistTemplate>> responseCallback) {
        Log.i(TAG, "subscribeChecklistTemplates");
        unsubscribeChecklistTemplates();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        checklistTemplatesSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(checklistTemplatesSubscribeId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onExecute(JsonResponse response, String responseId) {
                        handleChecklistTemplatesResponse(response, responseCallback);
                    }

                    @Override
                    public void onResponse(JsonResponse response, String responseId) {
                        handleChecklistTemplatesUpdate(response);
                    }
                });

        req.setRequestId(checklistTemplatesSubscribeId);
        req.setObjectId(this.flow.getBinderId());
        req.setSubscribe(true);
        req.addDataItem("property", "checklist_templates");

        Log.i(TAG, "subscribeChecklistTemplates(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * An empty or null path fails locally with 404. duration is sent only when positive, so 0 or a
     * negative value leaves it out.
     */
    @Override
    public void sendVoiceMessage(String filePath, long duration,
            final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "sendVoiceMessage: filePath={}, duration={}", filePath, duration);
        if (StringUtils2.isEmpty(filePath)) {
            Log.w(TAG, "sendVoiceMessage: <filePath> must not be null!");
            if (responseCallback != null) {
                responseCallback.onError(404, "No file path");
            }
            return;
        }

        JsonRequest req = new JsonRequest("UPLOAD_FLOW_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        if (StringUtils2.isNotEmpty(filePath)) {
            req.addDataItem("path", filePath);
        }
        if (duration > 0) {
            req.addDataItem("duration", duration);
        }

        Log.i(TAG, "sendVoiceMessage: req={}", req);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Deletes one reference; its id is wrapped in a one-element array under the references key. A
     * null reference fails locally with 404.
     */
    @Override
    public void deleteReference(FlowReference reference, final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "deleteReference");
        if (reference == null) {
            Log.w(TAG, "deleteReference: <reference> must not be null!");
            if (responseCallback != null) {
                responseCallback.onError(404, "No deleted file list");
            }
            return;
        }

        JsonRequest req = new JsonRequest("FLOW_DELETE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.addDataItem("references", new String[] {reference.getId()});

        Log.i(TAG, "deleteReference: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Collects ids from the selected files and pages and skips null entries; for example, files
     * [f1, null, f2] give files=[f1 id, f2 id]. A null or empty list leaves out its key, and with
     * both empty the request is still sent.
     */
    @Override
    public void createReferences(List<BinderFile> selectedFiles, List<BinderPage> selectedPages,
            final Interactor.Callback<Void> responseCallback) {
        JsonRequest req = new JsonRequest("FLOW_CREATE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            List<String> fileIds = new ArrayList<>();
            for (BinderFile file : selectedFiles) {
                if (file != null) {
                    // A list that holds only nulls still adds its key, with an empty id list.
                    fileIds.add(file.getId());
                }
            }

            req.addDataItem("files", fileIds);
        }

        if (selectedPages != null && !selectedPages.isEmpty()) {
            List<String> pageIds = new ArrayList<>();
            for (BinderPage page : selectedPages) {
                if (page != null) {
                    pageIds.add(page.getId());
                }
            }

            req.addDataItem("pages", pageIds);
        }

        Log.i(TAG, "createReferences: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Addressed to the binder, with the flow's id in flow_item_id on every call. name and subtasks
     * are added only when non-empty, so a template can be requested with neither.
     */
    @Override
    public void createChecklistTemplate(String name, String[] subtasks,
            final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "createChecklistTemplate: name={}, subTasks={}", name, subtasks);
        JsonRequest req = new JsonRequest("CREATE_CHECKLIST_TEMPLATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.flow.getBinderId());
        if (StringUtils2.isNotEmpty(name)) {
            req.addDataItem("name", name);
        }
        req.addDataItem("flow_item_id", this.flow.getId());
        if (subtasks != null && subtasks.length > 0) {
            req.addDataItem("subtasks", subtasks);
        }

        Log.i(TAG, "createChecklistTemplate: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends name only when it differs from template.getName(), and subtasks only when the array is
     * non-empty, so an empty array sends no subtasks item. template is read without a null check,
     * so it must not be null.
     */
    @Override
    public void updateChecklistTemplate(final ChecklistTemplate template, String name,
            String[] subtasks, final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "updateChecklistTemplate: template={}, name={}, subTasks={}", template, name,
                subtasks);
        JsonRequest req = new JsonRequest("UPDATE_CHECKLIST_TEMPLATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(template.getId());
        req.setObjectId(this.flow.getBinderId());
        if (!StringUtils2.isEqual(name, template.getName())) {
            req.addDataItem("name", name);
        }
        if (subtasks != null && subtasks.length > 0) {
            req.addDataItem("subtasks", subtasks);
        }

        Log.i(TAG, "updateChecklistTemplate: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Addressed by the template id under the binder id. template is read unchecked and must not be
     * null.
     */
    @Override
    public void deleteChecklistTemplate(ChecklistTemplate template,
            final Interactor.Callback<Void> responseCallback) {
        Log.i(TAG, "deleteChecklistTemplate: template={}", template);
        JsonRequest req = new JsonRequest("DELETE_CHECKLIST_TEMPLATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(template.getId());
        req.setObjectId(this.flow.getBinderId());

        Log.i(TAG, "deleteChecklistTemplate: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (responseCallback != null) {
                        responseCallback.onCompleted(null);
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onError(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Reads the event array of a successful push and fires one callback per entry, so a push with
     * two FLOW_UPDATED events calls onBinderFlowUpdated twice. Non-success pushes, pushes without
     * an event key and unknown event names are ignored.
     */
    private void handleFlowEvent(JsonResponse response) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = response.getDatas();
            if (datas != null && datas.hasKey("event")) {
                List<JsonResponseData> eventArray =
                        datas.datasWithKey("event");
                if (eventArray != null) {
                    for (JsonResponseData eventData : eventArray) {
                        String eventName = eventData
                                .stringValueWithKey("name");
                        if ("FLOW_UPDATED".equals(eventName)) {
                            if (binderFlowCallback != null) {
                                binderFlowCallback.onBinderFlowUpdated();
                            }
                        } else if ("FLOW_DELETED".equals(eventName)) {
                            if (binderFlowCallback != null) {
                                binderFlowCallback.onBinderFlowDeleted();
                            }
                        } else if ("FLOW_SET_BOOKMARK_UPDATE"
                                .equals(eventName)) {
                            if (binderFlowCallback != null) {
                                binderFlowCallback.onBinderFlowUpdated();
                            }
                        } else if ("FLOW_TODO_UPDATED".equals(eventName)) {
                            if (binderFlowCallback != null) {
                                binderFlowCallback.onFlowTodoUpdated();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * On SUCCESS it builds a BinderReference only when item_id is non-empty, tagged with the
     * binder id; otherwise it completes with null. ERROR reports the code and description; any
     * other code type calls neither method.
     */
    private void handleUploadResourceResponse2(JsonResponse response,
            Interactor.Callback<BinderReference> responseCallback) {
        JsonResponse.ResponseCodeType codeType = response.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            BinderReference reference = null;
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                String id = datas.stringValueWithKey("item_id");
                Log.d(TAG, "handleUploadResourceResponse(), id={}", id);
                if (!StringUtils2.isEmpty(id)) {
                    reference = new BinderReference();
                    reference.setId(id);
                    reference.setObjectId(binderObject.getObjectId());
                }
            }

            if (responseCallback != null) {
                responseCallback.onCompleted(reference);
            }
        } else if (codeType == JsonResponse.ResponseCodeType.ERROR) {
            if (responseCallback != null) {
                responseCallback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies one push to the feeds cache and reports it in three batches. ADD reuses or creates
     * the cached feed, UPDATE reports only ids already cached, and DELETE removes and reports
     * cached ids. Unknown operations and unknown ids are skipped.
     */
    private void handleActivitiesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> addedFeeds = new ArrayList<>();
            List<BinderFeed> updatedFeeds = new ArrayList<>();
            List<BinderFeed> deletedFeeds = new ArrayList<>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> checklistDatas =
                        datas.datasWithKey("activities");
                if (checklistDatas != null) {
                    for (JsonResponseData catalog : checklistDatas) {
                        String activityId = catalog.stringValueWithKey("id");
                        String operation =
                                catalog.stringValueWithKey("operation");
                        // Example: a push [ADD a, UPDATE b (not cached), DELETE a] leaves a out of
                        // the cache and calls onActivitiesCreated([a]) and then
                        // onActivitiesDeleted([a]); b is dropped.
                        if ("ADD".equals(operation)) {
                            BinderFeed newFeed = feeds.get(activityId);
                            if (newFeed == null) {
                                newFeed = new BinderFeed();
                                newFeed.setId(activityId);
                                newFeed.setObjectId(flow.getObjectId());
                                feeds.put(activityId, newFeed);
                            }
                            addedFeeds.add(newFeed);
                        } else if ("UPDATE".equals(operation)) {
                            BinderFeed existFeed = feeds.get(activityId);
                            if (existFeed != null) {
                                updatedFeeds.add(existFeed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderFeed existFeed = feeds.remove(activityId);
                            if (existFeed != null) {
                                deletedFeeds.add(existFeed);
                            }
                        }
                    }
                }
            }

            // Callbacks always run in created, updated, deleted order, whatever the order inside
            // the push, and empty batches are not reported.
            if (activityCallback != null) {
                if (!addedFeeds.isEmpty()) {
                    activityCallback.onActivitiesCreated(addedFeeds);
                }

                if (!updatedFeeds.isEmpty()) {
                    activityCallback.onActivitiesUpdated(updatedFeeds);
                }

                if (!deletedFeeds.isEmpty()) {
                    activityCallback.onActivitiesDeleted(deletedFeeds);
                }
            }
        }
    }

    /**
     * Turns the initial list reply into feed objects, reusing cached ones. Entries cached earlier
     * but absent from this reply stay in the cache. A null response returns without calling
     * responseCallback.
     */
    private void handleActivitiesResponse(JsonResponse response,
            Interactor.Callback<List<BinderFeed>> responseCallback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> activityFeeds = new ArrayList<>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> dataArray =
                        datas.datasWithKey("activities");
                if (dataArray != null) {
                    for (JsonResponseData data : dataArray) {
                        String feedId = data.stringValueWithKey("id");
                        BinderFeed feed = feeds.get(feedId);
                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setId(feedId);
                            feed.setObjectId(flow.getObjectId());
                            feeds.put(feedId, feed);
                        }
                        // A duplicate id in the reply adds the same cached object to the list
                        // twice.
                        activityFeeds.add(feed);
                    }
                }
            }

            if (responseCallback != null) {
                responseCallback.onCompleted(activityFeeds);
            }
        } else {
            if (responseCallback != null) {
                responseCallback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Only the local listener is removed. Clearing the id makes a repeat call a no-op and lets the
     * next subscribe start clean.
     */
    private void unsubscribeActivities() {
        if (StringUtils2.isNotEmpty(activitiesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(activitiesSubscribeId);
            activitiesSubscribeId = null;
        }
    }

    /**
     * Same as unsubscribeActivities, for the references listener.
     */
    private void unsubscribeReferences() {
        if (!StringUtils2.isEmpty(referencesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(referencesSubscribeId);
            referencesSubscribeId = null;
        }
    }

    /**
     * Same as unsubscribeActivities, for the checklists listener.
     */
    private void unsubscribeChecklists() {
        if (StringUtils2.isNotEmpty(checklistsSubscribeId)) {
            binderSdk.unregisterSubscribeListener(checklistsSubscribeId);
            checklistsSubscribeId = null;
        }
    }

    /**
     * Same as unsubscribeActivities, for the checklist tasks listener.
     */
    private void unsubscribeChecklistTasks() {
        if (StringUtils2.isNotEmpty(checklistTasksSubscribeId)) {
            binderSdk.unregisterSubscribeListener(checklistTasksSubscribeId);
            checklistTasksSubscribeId = null;
        }
    }

    /**
     * The only teardown that also contacts the server. It sends UNSUBSCRIBE_BOARD_FLOW with the
     * flow's object id and no listener, so its result is ignored, and then removes the local
     * listener.
     */
    private void unsubscribeFlow() {
        if (StringUtils2.isNotEmpty(flowSubscribeId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD_FLOW");
            req.setObjectId(flow.getObjectId());
            req.setRequestId(UUID.randomUUID().toString());
            binderSdk.sendRequest(req, null);

            binderSdk.unregisterSubscribeListener(flowSubscribeId);
            flowSubscribeId = null;
        }
    }

    /**
     * Same as unsubscribeActivities, for the checklist templates listener.
     */
    private void unsubscribeChecklistTemplates() {
        if (StringUtils2.isNotEmpty(checklistTemplatesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(checklistTemplatesSubscribeId);
            checklistTemplatesSubscribeId = null;
        }
    }

    /**
     * Same rules as handleActivitiesUpdate, applied to the checklists cache and reported to
     * checklistCallback.
     */
    private void handleChecklistsUpdate(JsonResponse response) {
        // A null push is logged and dropped, and nothing reaches checklistCallback.
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderChecklist> addedFeeds = new ArrayList<>();
            List<BinderChecklist> updatedFeeds = new ArrayList<>();
            List<BinderChecklist> deletedFeeds = new ArrayList<>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> dataArray =
                        datas.datasWithKey("checklists");
                if (dataArray != null) {
                    for (JsonResponseData catalog : dataArray) {
                        String feedId = catalog.stringValueWithKey("id");
                        String operation =
                                catalog.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            BinderChecklist newChecklist = checklists.get(feedId);
                            if (newChecklist == null) {
                                newChecklist = new BinderChecklist();
                                newChecklist.setId(feedId);
                                newChecklist.setObjectId(flow.getObjectId());
                                checklists.put(feedId, newChecklist);
                            }
                            addedFeeds.add(newChecklist);
                        } else if ("UPDATE".equals(operation)) {
                            BinderChecklist existFeed = checklists.get(feedId);
                            if (existFeed != null) {
                                updatedFeeds.add(existFeed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderChecklist existFeed = checklists.remove(feedId);
                            if (existFeed != null) {
                                deletedFeeds.add(existFeed);
                            }
                        }
                    }
                }
            }

            if (checklistCallback != null) {
                if (!addedFeeds.isEmpty()) {
                    checklistCallback.onChecklistsCreated(addedFeeds);
                }

                if (!updatedFeeds.isEmpty()) {
                    checklistCallback.onChecklistsUpdated(updatedFeeds);
                }

                if (!deletedFeeds.isEmpty()) {
                    checklistCallback.onChecklistsDeleted(deletedFeeds);
                }
            }
        }
    }

    /**
     * Same add, update and delete rules over checklistTasks for the checklist_tasks key, reported
     * to checklistTaskCallback in created, updated, deleted order.
     */
    private void handleChecklistTasksUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<ChecklistTask> addedFeeds = new ArrayList<>();
            List<ChecklistTask> updatedFeeds = new ArrayList<>();
            List<ChecklistTask> deletedFeeds = new ArrayList<>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> dataArray =
                        datas.datasWithKey("checklist_tasks");
                if (dataArray != null) {
                    for (JsonResponseData catalog : dataArray) {
                        String feedId = catalog.stringValueWithKey("id");
                        String operation =
                                catalog.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            ChecklistTask newTask = checklistTasks.get(feedId);
                            if (newTask == null) {
                                newTask = new ChecklistTask();
                                newTask.setId(feedId);
                                // New tasks get the flow's object id, not the checklist's object
                                // id that the subscription request used.
                                newTask.setObjectId(flow.getObjectId());
                                checklistTasks.put(feedId, newTask);
                            }
                            addedFeeds.add(newTask);
                        } else if ("UPDATE".equals(operation)) {
                            ChecklistTask existFeed = checklistTasks.get(feedId);
                            if (existFeed != null) {
                                updatedFeeds.add(existFeed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            ChecklistTask existFeed = checklistTasks.remove(feedId);
                            if (existFeed != null) {
                                deletedFeeds.add(existFeed);
                            }
                        }
                    }
                }
            }

            if (checklistTaskCallback != null) {
                if (!addedFeeds.isEmpty()) {
                    checklistTaskCallback.onChecklistTasksCreated(addedFeeds);
                }

                if (!updatedFeeds.isEmpty()) {
                    checklistTaskCallback.onChecklistTasksUpdated(updatedFeeds);
                }

                if (!deletedFeeds.isEmpty()) {
                    checklistTaskCallback.onChecklistTasksDeleted(deletedFeeds);
                }
            }
        }
    }

    /**
     * Builds the initial task list like handleActivitiesResponse. Because the cache is shared, it
     * reuses tasks cached for an earlier checklist when ids match.
     */
    private void handleChecklistTasksResponse(JsonResponse response,
            Interactor.Callback<List<ChecklistTask>> responseCallback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<ChecklistTask> taskList = new ArrayList<>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> dataArray =
                        datas.datasWithKey("checklist_tasks");
                if (dataArray != null) {
                    for (JsonResponseData data : dataArray) {
                        String taskId = data.stringValueWithKey("id");
                        ChecklistTask task = checklistTasks.get(taskId);
                        if (task == null) {
                            task = new ChecklistTask();
                            task.setId(taskId);
                            task.setObjectId(flow.getObjectId());
                            checklistTasks.put(taskId, task);
                        }
                        taskList.add(task);
                    }
                }
            }

            if (responseCallback != null) {
                responseCallback.onCompleted(taskList);
            }
        } else {
            if (responseCallback != null) {
                responseCallback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Initial checklist list, built like the activity list and cached in checklists.
     */
    private void handleChecklistsResponse(JsonResponse response,
            Interactor.Callback<List<BinderChecklist>> responseCallback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderChecklist> checklistFeeds = new ArrayList<>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> dataArray =
                        datas.datasWithKey("checklists");
                if (dataArray != null) {
                    for (JsonResponseData data : dataArray) {
                        String feedId = data.stringValueWithKey("id");
                        BinderChecklist feed = checklists.get(feedId);
                        if (feed == null) {
                            feed = new BinderChecklist();
                            feed.setId(feedId);
                            feed.setObjectId(flow.getObjectId());
                            checklists.put(feedId, feed);
                        }
                        checklistFeeds.add(feed);
                    }
                }
            }

            if (responseCallback != null) {
                responseCallback.onCompleted(checklistFeeds);
            }
        } else {
            if (responseCallback != null) {
                responseCallback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    // Keeps the template cache in step with server changes; no listener is notified.
    private void handleChecklistTemplatesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<ChecklistTemplate> addedTemplates = new ArrayList<>();
            List<ChecklistTemplate> updatedTemplates = new ArrayList<>();
            List<ChecklistTemplate> deletedTemplates = new ArrayList<>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> dataArray =
                        datas.datasWithKey("checklist_templates");
                if (dataArray != null) {
                    for (JsonResponseData catalog : dataArray) {
                        String templateId = catalog.stringValueWithKey("id");
                        String operation =
                                catalog.stringValueWithKey("operation");
                        // ADD reuses or creates a template tagged with the binder id. DELETE
                        // removes the entry, so a later list reply creates a fresh object for that
                        // id.
                        if ("ADD".equals(operation)) {
                            ChecklistTemplate newTemplate = checklistTemplates.get(templateId);
                            if (newTemplate == null) {
                                newTemplate = new ChecklistTemplate();
                                newTemplate.setId(templateId);
                                newTemplate.setObjectId(flow.getBinderId());
                                checklistTemplates.put(templateId, newTemplate);
                            }
                            addedTemplates.add(newTemplate);
                        } else if ("UPDATE".equals(operation)) {
                            ChecklistTemplate existTemplate = checklistTemplates.get(templateId);
                            if (existTemplate != null) {
                                updatedTemplates.add(existTemplate);
                            }
                        } else if ("DELETE".equals(operation)) {
                            ChecklistTemplate existTemplate = checklistTemplates.remove(templateId);
                            if (existTemplate != null) {
                                deletedTemplates.add(existTemplate);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Initial template list, built like the activity list but tagged with the binder id instead of
     * the flow's object id.
     */
    private void handleChecklistTemplatesResponse(JsonResponse response,
            Interactor.Callback<List<ChecklistTemplate>> responseCallback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<ChecklistTemplate> templateList = new ArrayList<>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> dataArray =
                        datas.datasWithKey("checklist_templates");
                if (dataArray != null) {
                    for (JsonResponseData data : dataArray) {
                        String templateId = data.stringValueWithKey("id");
                        ChecklistTemplate template = checklistTemplates.get(templateId);
                        if (template == null) {
                            template = new ChecklistTemplate();
                            template.setId(templateId);
                            template.setObjectId(flow.getBinderId());
                            checklistTemplates.put(templateId, template);
                        }
                        templateList.add(template);
                    }
                }
            }

            if (responseCallback != null) {
                responseCallback.onCompleted(templateList);
            }
        } else {
            if (responseCallback != null) {
                responseCallback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Every id in the reply is cached, but only references whose getFiles() returns a non-empty
     * list reach responseCallback. Example: a reply with r1 and r2, where only r2 has files,
     * completes with [r2], while both stay cached.
     */
    private void handleReferencesResponse2(JsonResponse response,
            Interactor.Callback<List<FlowReference>> responseCallback) {
        if (response == null) {
            Log.w(TAG, "handleReferencesResponse(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<FlowReference> referenceList = new ArrayList<>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> dataArray =
                        datas.datasWithKey("references");
                if (dataArray != null) {
                    for (JsonResponseData catalog : dataArray) {
                        String refId = catalog.stringValueWithKey("id");
                        FlowReference reference = references.get(refId);
                        if (reference == null) {
                            reference = new FlowReference();
                            reference.setId(refId);
                            reference.setObjectId(this.flow.getObjectId());
                            references.put(refId, reference);
                        }

                        List<EntityBase> files = reference.getFiles();
                        if (files != null && !files.isEmpty()) {
                            referenceList.add(reference);
                        }
                    }
                }
            }

            if (responseCallback != null) {
                responseCallback.onCompleted(referenceList);
            }
        } else {
            if (responseCallback != null) {
                responseCallback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Same add, update and delete rules over references, but without the file filter of the list
     * reply, so a reference with no files can still reach onFlowAttachmentsCreated.
     */
    private void handleReferencesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleReferencesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<FlowReference> addedReference = new ArrayList<>();
            List<FlowReference> updatedReference = new ArrayList<>();
            List<FlowReference> deletedReference = new ArrayList<>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> dataArray =
                        datas.datasWithKey("references");
                if (dataArray != null) {
                    for (JsonResponseData catalog : dataArray) {
                        String refId = catalog.stringValueWithKey("id");
                        String operation =
                                catalog.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            FlowReference reference = references.get(refId);
                            if (reference == null) {
                                reference = new FlowReference();
                                reference.setId(refId);
                                reference.setObjectId(this.flow.getObjectId());
                                references.put(refId, reference);
                            }
                            addedReference.add(reference);
                        } else if ("UPDATE".equals(operation)) {
                            FlowReference reference = references.get(refId);
                            if (reference != null) {
                                updatedReference.add(reference);
                            }
                        } else if ("DELETE".equals(operation)) {
                            FlowReference reference = references.remove(refId);
                            if (reference != null) {
                                deletedReference.add(reference);
                            }
                        }
                    }
                }
            }

            // Attachment changes go to binderFlowCallback in created, updated, deleted order, and
            // empty batches are not reported.
            if (binderFlowCallback != null) {
                if (!addedReference.isEmpty()) {
                    binderFlowCallback.onFlowAttachmentsCreated(addedReference);
                }

                if (!updatedReference.isEmpty()) {
                    binderFlowCallback.onFlowAttachmentsUpdated(updatedReference);
                }

                if (!deletedReference.isEmpty()) {
                    binderFlowCallback.onFlowAttachmentsDeleted(deletedReference);
                }
            }
        }
    }
}
