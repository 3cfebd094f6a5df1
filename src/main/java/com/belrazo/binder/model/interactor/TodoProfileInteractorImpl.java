package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The to-do's changes come from list subscriptions on its binder: the binder's "todos" (filtered to
 * this one), and the to-do's own "comments", "activities" and "references". Changes go to the
 * OnTodoProfileCallback given to init.
 */
public class TodoProfileInteractorImpl implements TodoProfileInteractor {
    private BinderTodo todo;
    private OnTodoProfileCallback callback;

    /**
     * Each subscription is created once per instance and reused: init and the subscribe methods
     * restart it, cleanup stops it.
     */
    private final SdkCalls.ListSubscription<BinderTodo> todos =
            new SdkCalls.ListSubscription<>("todos", SdkCalls.of(BinderTodo::new));
    private final SdkCalls.ListSubscription<BinderComment> comments =
            new SdkCalls.ListSubscription<>("comments", SdkCalls.of(BinderComment::new));
    private final SdkCalls.ListSubscription<BinderFeed> activities =
            new SdkCalls.ListSubscription<>("activities", SdkCalls.of(BinderFeed::new));
    private final SdkCalls.ListSubscription<BinderReference> references =
            new SdkCalls.ListSubscription<>("references", SdkCalls.of(BinderReference::new));

    @Override
    public void init(BinderTodo todo, OnTodoProfileCallback callback) {
        // Stops whatever a previous init or subscribe call started, so calling init twice never
        // leaves the old to-do's listeners running.
        cleanup();
        this.todo = todo;
        this.callback = callback;
        // With no callback the to-do is still stored, so edit requests keep working, but no
        // subscription is started.
        if (callback == null) {
            return;
        }
        // A null item id subscribes to every to-do of the binder, so the listener must pick this
        // to-do out of each change batch itself.
        todos.start(todo.getObjectId(), null, null, null, new SdkCalls.ChangeListener<BinderTodo>() {
            @Override
            public void onChanges(SdkCalls.Changes<BinderTodo> changes) {
                if (TodoProfileInteractorImpl.this.callback == null) {
                    return;
                }
                // Deleted is checked first, so a batch that both updates and deletes this to-do
                // reports only onTodoDeleted; the match relies on how BinderTodo answers contains.
                if (changes.deleted.contains(TodoProfileInteractorImpl.this.todo)) {
                    TodoProfileInteractorImpl.this.callback.onTodoDeleted();
                } else if (changes.updated.contains(TodoProfileInteractorImpl.this.todo)) {
                    TodoProfileInteractorImpl.this.callback.onTodoUpdated();
                }
            }
        });
        // Comments, unlike to-dos, are requested under this to-do's id, so every change here
        // belongs to it and is passed on unfiltered.
        comments.start(todo.getObjectId(), todo.getId(), null, null, new SdkCalls.ChangeListener<BinderComment>() {
            @Override
            public void onChanges(SdkCalls.Changes<BinderComment> changes) {
                // The callback is read once into a local, so all three notifications of a batch go
                // to the same callback.
                OnTodoProfileCallback cb = TodoProfileInteractorImpl.this.callback;
                if (cb == null) {
                    return;
                }
                // Empty lists are skipped, so a callback method is only called with at least one
                // item.
                if (!changes.created.isEmpty()) {
                    cb.onCommentsCreated(changes.created);
                }
                if (!changes.updated.isEmpty()) {
                    cb.onCommentsUpdated(changes.updated);
                }
                if (!changes.deleted.isEmpty()) {
                    cb.onCommentsDeleted(changes.deleted);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // The callback is left in place, so a later init or subscribe call can resume without
        // passing it again.
        todos.stop();
        comments.stop();
        activities.stop();
        references.stop();
    }

    @Override
    public void subscribeActivities(Interactor.Callback<List<BinderFeed>> responseCallback) {
        // The initial list goes to responseCallback, and later changes go to the profile callback
        // as activity events.
        activities.start(todo.getObjectId(), todo.getId(), null, responseCallback,
                new SdkCalls.ChangeListener<BinderFeed>() {
                    @Override
                    public void onChanges(SdkCalls.Changes<BinderFeed> changes) {
                        if (callback == null) {
                            return;
                        }
                        if (!changes.created.isEmpty()) {
                            callback.onActivitiesCreated(changes.created);
                        }
                        if (!changes.updated.isEmpty()) {
                            callback.onActivitiesUpdated(changes.updated);
                        }
                        if (!changes.deleted.isEmpty()) {
                            callback.onActivitiesDeleted(changes.deleted);
                        }
                    }
                });
    }

    @Override
    public void subscribeReferences(Interactor.Callback<List<BinderReference>> responseCallback) {
        // Same pattern as subscribeActivities; reference changes reach the profile callback as
        // attachment events.
        references.start(todo.getObjectId(), todo.getId(), null, responseCallback,
                new SdkCalls.ChangeListener<BinderReference>() {
                    @Override
                    public void onChanges(SdkCalls.Changes<BinderReference> changes) {
                        if (callback == null) {
                            return;
                        }
                        if (!changes.created.isEmpty()) {
                            callback.onAttachmentsCreated(changes.created);
                        }
                        if (!changes.updated.isEmpty()) {
                            callback.onAttachmentsUpdated(changes.updated);
                        }
                        if (!changes.deleted.isEmpty()) {
                            callback.onAttachmentsDeleted(changes.deleted);
                        }
                    }
                });
    }

    @Override
    public void update(String name, List<String> mentionedUserIds, String note, long dueDate,
            Interactor.Callback<Void> responseCallback) {
        // Each argument is sent only when present, so the server changes just those fields:
        // update("Call", null, null, -1, cb) renames the to-do and leaves mentions, note and due
        // date untouched.
        JsonRequest req = todoRequest("UPDATE_TODO");
        if (name != null) {
            req.addDataItem("name", name);
        }
        if (mentionedUserIds != null) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        if (note != null) {
            req.addDataItem("note", note);
        }
        // Any negative due date means no change; zero is still sent as a value.
        if (dueDate >= 0) {
            req.addDataItem("due_date", dueDate);
        }
        SdkCalls.send(req, responseCallback);
    }

    @Override
    public void assignTo(UserObject assignee, Interactor.Callback<Void> responseCallback) {
        JsonRequest req = todoRequest("UPDATE_TODO");
        // The same three shapes as a flow's assignment: a team, a team member, or a user.
        if (assignee == null) {
            // Clearing the assignee is sent as an option flag rather than an empty id.
            req.addOptionItem("is_null", Boolean.TRUE);
        } else if (assignee instanceof BinderMember && ((BinderMember) assignee).isTeam()) {
            req.addDataItem("assignee_team_id", ((BinderMember) assignee).getTeam().getTeamId());
        } else {
            req.addDataItem("assignee_id", assignee.getUserId());
            // A team member sends both its user id and its team id; a plain user sends only the
            // user id.
            if (assignee instanceof TeamMember) {
                req.addDataItem("assignee_team_id", ((TeamMember) assignee).getTeamId());
            }
        }
        SdkCalls.send(req, responseCallback);
    }

    @Override
    public void markFlagged(boolean flagged, Interactor.Callback<Void> responseCallback) {
        JsonRequest req = todoRequest("UPDATE_TODO");
        req.addDataItem("is_marked", flagged);
        SdkCalls.send(req, responseCallback);
    }

    @Override
    public void markCompleted(boolean completed, Interactor.Callback<Void> responseCallback) {
        JsonRequest req = todoRequest("UPDATE_TODO");
        req.addDataItem("is_completed", completed);
        SdkCalls.send(req, responseCallback);
    }

    @Override
    public void setReminderMe(long reminderTime, final Interactor.Callback<Void> responseCallback) {
        JsonRequest req = todoRequest("UPDATE_TODO");
        req.addDataItem("reminder_time", reminderTime);
        // The response callback is wrapped so that a successful reminder change also tells the
        // profile callback before the caller; errors go only to the caller.
        SdkCalls.send(req, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                // A null profile callback or a null caller's callback is skipped, so either may be
                // absent.
                if (callback != null) {
                    callback.onTodoReminderUpdated();
                }
                if (responseCallback != null) {
                    responseCallback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (responseCallback != null) {
                    responseCallback.onError(errorCode, message);
                }
            }
        });
    }

    @Override
    public void copyTodo(UserBinder targetBinder, Interactor.Callback<Void> responseCallback) {
        JsonRequest req = todoRequest("COPY_TODO");
        // The copy target is given by the binder id of the target UserBinder; targetBinder must
        // not be null.
        req.addDataItem("to_board_id", targetBinder.getBinderId());
        SdkCalls.send(req, responseCallback);
    }

    @Override
    public void deleteTodo(Interactor.Callback<Void> responseCallback) {
        SdkCalls.send(todoRequest("DELETE_TODO"), responseCallback);
    }

    @Override
    public void createReferences(List<EntityBase> attachments, Interactor.Callback<Void> responseCallback) {
        // Attachments are split by type: pages go to "pages", files to "files", and any other
        // entity is dropped. A null list sends two empty lists.
        List<String> files = new ArrayList<>();
        List<String> pages = new ArrayList<>();
        if (attachments != null) {
            for (EntityBase attachment : attachments) {
                if (attachment instanceof BinderPage) {
                    pages.add(attachment.getId());
                } else if (attachment instanceof BinderFile) {
                    files.add(attachment.getId());
                }
            }
        }
        JsonRequest req = todoRequest("FLOW_CREATE_REFERENCE");
        req.addDataItem("files", files);
        req.addDataItem("pages", pages);
        SdkCalls.send(req, responseCallback);
    }

    @Override
    public void deleteReference(BinderReference reference, Interactor.Callback<Void> responseCallback) {
        JsonRequest req = todoRequest("FLOW_DELETE_REFERENCE");
        // The API takes a list of references, so the one id is wrapped in a single-element list.
        req.addDataItem("references", Collections.singletonList(reference.getId()));
        SdkCalls.send(req, responseCallback);
    }

    @Override
    public void createComment(String text, List<String> mentionedUserIds, String voicePath, long duration,
            Interactor.Callback<BinderComment> responseCallback) {
        JsonRequest req = todoRequest("CREATE_COMMENT");
        if (text != null) {
            req.addDataItem("text", text);
        }
        if (mentionedUserIds != null) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        // The duration is sent only alongside a voice path, so it is ignored for a text-only
        // comment.
        if (voicePath != null) {
            req.addDataItem("path", voicePath);
            req.addDataItem("duration", duration);
        }
        // Captured before sending, so the parser labels the new comment with the binder that was
        // current when the request was made.
        final String binderId = todo.getObjectId();
        SdkCalls.send(req, responseCallback, new SdkCalls.Parser<BinderComment>() {
            @Override
            public BinderComment parse(JsonResponseData data) {
                // The returned comment carries only its binder and the new item id from the
                // response; its text and other fields are not filled in.
                BinderComment comment = new BinderComment();
                comment.setObjectId(binderId);
                comment.setId(data.stringValueWithKey("item_id"));
                return comment;
            }
        });
    }

    @Override
    public void updateComment(BinderComment comment, String text, List<String> mentionedUserIds,
            Interactor.Callback<Void> responseCallback) {
        // Addressed by the comment's own binder and id, not by the stored to-do, so it works for
        // any comment passed in.
        JsonRequest req = SdkCalls.request("UPDATE_COMMENT", comment.getObjectId(), comment.getId());
        // The text is always sent, even when null, unlike the optional mentions.
        req.addDataItem("text", text);
        if (mentionedUserIds != null) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        SdkCalls.send(req, responseCallback);
    }

    @Override
    public void deleteComment(BinderComment comment, Interactor.Callback<Void> responseCallback) {
        SdkCalls.send(SdkCalls.request("DELETE_COMMENT", comment.getObjectId(), comment.getId()),
                responseCallback);
    }

    /**
     * Every to-do request targets the stored to-do by its binder object id and to-do id.
     */
    private JsonRequest todoRequest(String type) {
        return SdkCalls.request(type, todo.getObjectId(), todo.getId());
    }
}
