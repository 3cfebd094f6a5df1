/*
 * Declares the operations on one flow. init takes the flow and one listener per family of pushed
 * change; every later call names only the entity it touches plus an Interactor.Callback for its
 * result. Attachments, activities, checklists and checklist tasks are each reported as created,
 * updated and deleted lists. The flow itself gets payload-free updated, deleted and to-do-updated
 * events. The subscribe methods take callbacks typed to the same entity lists the listeners
 * receive. createCheckList and the uploads return the new BinderChecklist or BinderReference, and
 * every other action returns Void.
 */
package com.belrazo.binder.model.interactor;

import android.net.Uri;
import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.UserObject;
import java.util.List;

/**
 * A single flow (an item's thread): its subscription, its to-do settings, its messages, references
 * and checklists. init binds it to the flow and the callbacks that receive pushed changes; every
 * other call acts on that flow. Results come back through the Interactor.Callback given with each
 * call, on the main thread.
 */
public interface BinderFlowInteractor extends Interactor {
    /**
     * Four listeners, one each for the flow and its attachments, its activities, its checklists
     * and its checklist tasks.
     */
    void init(BinderFlow flow, OnBinderFlowCallback binderFlowCallback,
            OnFlowActivityCallback activityCallback, OnFlowChecklistCallback checklistCallback,
            OnChecklistTaskCallback checklistTaskCallback);

    void cleanup();

    void subscribe(Interactor.Callback<Void> responseCallback);

    void assignTo(UserObject newAssignee, Interactor.Callback<Void> responseCallback);

    void makeTodo(boolean todo, String todoName, List<String> mentionedUserIds,
            Interactor.Callback<Void> responseCallback);

    /**
     * update sets name, mentions, description and flag in one call, while setFlagged changes the
     * flag alone.
     */
    void update(String flowName, List<String> mentionedUserIds, String flowDescription,
            boolean flowFlagged, Interactor.Callback<Void> responseCallback);

    void setDueDate(long dueDate, Interactor.Callback<Void> responseCallback);

    void setBookmarked(boolean mark, Interactor.Callback<Void> responseCallback);

    void setFlagged(boolean flagged, Interactor.Callback<Void> responseCallback);

    void setReminderMe(long reminderMe, Interactor.Callback<Void> responseCallback);

    void setCompleted(boolean completed, Interactor.Callback<Void> responseCallback);

    void createCheckList(String checkListName, List<String> mentionedUserIds,
            Interactor.Callback<BinderChecklist> responseCallback);

    /**
     * Checklist edits carry mentionedUserIds alongside the new name, as creation does.
     */
    void updateChecklist(BinderChecklist checklist, String newChecklistName,
            List<String> mentionedUserIds, Interactor.Callback<Void> responseCallback);

    void deleteChecklist(BinderChecklist checklist, Interactor.Callback<Void> responseCallback);

    void createChecklistTask(BinderChecklist checklist, String taskName,
            List<String> mentionedUserIds, Interactor.Callback<Void> responseCallback);

    /**
     * One call carries the task's name, mentions and completion together.
     */
    void updateChecklistTask(ChecklistTask checklistTask, String newTaskName,
            List<String> mentionedUserIds, boolean isCompleted, Interactor.Callback<Void> responseCallback);

    /**
     * Deleting a task names its checklist as well as the task itself.
     */
    void deleteChecklistTask(BinderChecklist checklist, ChecklistTask task,
            Interactor.Callback<Void> responseCallback);

    /**
     * The three uploads differ only in the source: a clip path, a content Uri or a file path. Each
     * takes a destination folder and a name and yields a BinderReference.
     */
    void uploadClipFile(BinderFolder destFolder, String clipFilePath, String clipFileName,
            Interactor.Callback<BinderReference> responseCallback);

    void uploadResourceFile(BinderFolder destFolder, Uri resFileUri, String resFileName,
            Interactor.Callback<BinderReference> responseCallback);

    void uploadResourceFile(BinderFolder destFolder, String resFilePath, String resFileName,
            Interactor.Callback<BinderReference> responseCallback);

    void sendTextMessage(String message, String richMessage, List<String> mentionedUserIds,
            Interactor.Callback<Void> responseCallback);

    /**
     * Message edits and deletes take the BinderComment itself rather than its feed.
     */
    void updateTextMessage(BinderComment message, String newMessage, String newMessageRich,
            List<String> mentionedUserIds, Interactor.Callback<Void> responseCallback);

    void deleteTextMessage(BinderComment message, Interactor.Callback<Void> responseCallback);

    void subscribeActivities(Interactor.Callback<List<BinderFeed>> responseCallback);

    void subscribeReferences(Interactor.Callback<List<FlowReference>> responseCallback);

    void subscribeChecklists(Interactor.Callback<List<BinderChecklist>> responseCallback);

    /**
     * Tasks are followed per checklist, unlike the flow-wide lists of checklists and templates.
     */
    void subscribeChecklistTasks(BinderChecklist checklist,
            Interactor.Callback<List<ChecklistTask>> responseCallback);

    void subscribeChecklistTemplates(Interactor.Callback<List<ChecklistTemplate>> responseCallback);

    /**
     * The voice message takes only a file path and a duration.
     */
    void sendVoiceMessage(String filePath, long duration, Interactor.Callback<Void> responseCallback);

    void deleteReference(FlowReference reference, Interactor.Callback<Void> responseCallback);

    /**
     * Files and pages can be referenced together in one call.
     */
    void createReferences(List<BinderFile> selectedFiles, List<BinderPage> selectedPages,
            Interactor.Callback<Void> responseCallback);

    /**
     * Template subtasks are passed as a plain String array, not a List.
     */
    void createChecklistTemplate(String name, String[] subtasks, Interactor.Callback<Void> responseCallback);

    void updateChecklistTemplate(ChecklistTemplate template, String name, String[] subtasks,
            Interactor.Callback<Void> responseCallback);

    void deleteChecklistTemplate(ChecklistTemplate template, Interactor.Callback<Void> responseCallback);

    /** Changes to the flow itself and its attachments. */
    interface OnBinderFlowCallback {
        void onBinderFlowUpdated();

        void onBinderFlowDeleted();

        void onFlowTodoUpdated();

        /**
         * Attachment changes arrive as FlowReference lists, the same type subscribeReferences
         * yields.
         */
        void onFlowAttachmentsCreated(List<FlowReference> references);

        void onFlowAttachmentsUpdated(List<FlowReference> references);

        void onFlowAttachmentsDeleted(List<FlowReference> references);
    }

    /** Activities (feeds) of the flow. */
    interface OnFlowActivityCallback {
        /**
         * Activity changes use BinderFeed lists, matching subscribeActivities.
         */
        void onActivitiesCreated(List<BinderFeed> feeds);

        void onActivitiesUpdated(List<BinderFeed> feeds);

        void onActivitiesDeleted(List<BinderFeed> feeds);
    }

    interface OnFlowChecklistCallback {
        void onChecklistsCreated(List<BinderChecklist> checklists);

        void onChecklistsUpdated(List<BinderChecklist> checklists);

        void onChecklistsDeleted(List<BinderChecklist> checklists);
    }

    interface OnChecklistTaskCallback {
        void onChecklistTasksCreated(List<ChecklistTask> tasks);

        void onChecklistTasksUpdated(List<ChecklistTask> tasks);

        void onChecklistTasksDeleted(List<ChecklistTask> tasks);
    }
}
