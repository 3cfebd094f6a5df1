package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

/**
 * One to-do of a binder: its settings, comments, attachments (references) and activities. init
 * binds it to the to-do and, when a callback is given, follows the to-do and its comments; the
 * activities and attachments are followed from subscribeActivities and subscribeReferences on.
 */
public interface TodoProfileInteractor extends Interactor {
    void init(BinderTodo todo, OnTodoProfileCallback callback);

    void subscribeActivities(Interactor.Callback<List<BinderFeed>> callback);

    void subscribeReferences(Interactor.Callback<List<BinderReference>> callback);

    /** A null name, mentions or note leaves that field as it is; a negative due date too. */
    void update(String name, List<String> mentionedUserIds, String note, long dueDate,
            Interactor.Callback<Void> callback);

    /** A null assignee clears the assignment. */
    void assignTo(UserObject assignee, Interactor.Callback<Void> callback);

    void markFlagged(boolean flagged, Interactor.Callback<Void> callback);

    void markCompleted(boolean completed, Interactor.Callback<Void> callback);

    void setReminderMe(long reminderTime, Interactor.Callback<Void> callback);

    void copyTodo(UserBinder targetBinder, Interactor.Callback<Void> callback);

    void deleteTodo(Interactor.Callback<Void> callback);

    /** Attaches files and pages (BinderFile, BinderPage) of the to-do's binder. */
    void createReferences(List<EntityBase> attachments, Interactor.Callback<Void> callback);

    void deleteReference(BinderReference reference, Interactor.Callback<Void> callback);

    /** A text comment, or with a path a voice comment of the given duration. */
    void createComment(String text, List<String> mentionedUserIds, String voicePath, long duration,
            Interactor.Callback<BinderComment> callback);

    void updateComment(BinderComment comment, String text, List<String> mentionedUserIds,
            Interactor.Callback<Void> callback);

    void deleteComment(BinderComment comment, Interactor.Callback<Void> callback);

    interface OnTodoProfileCallback {
        void onTodoUpdated();

        void onTodoDeleted();

        void onTodoReminderUpdated();

        void onActivitiesCreated(List<BinderFeed> feeds);

        void onActivitiesUpdated(List<BinderFeed> feeds);

        void onActivitiesDeleted(List<BinderFeed> feeds);

        void onAttachmentsCreated(List<BinderReference> references);

        void onAttachmentsUpdated(List<BinderReference> references);

        void onAttachmentsDeleted(List<BinderReference> references);

        void onCommentsCreated(List<BinderComment> comments);

        void onCommentsUpdated(List<BinderComment> comments);

        void onCommentsDeleted(List<BinderComment> comments);
    }
}
