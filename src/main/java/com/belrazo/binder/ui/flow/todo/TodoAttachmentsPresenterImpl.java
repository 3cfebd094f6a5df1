/*
 * Loads the attachment list of either a flow or a plain to-do, keeps it current, and deletes
 * attachments on request. initialize picks one of two interactors from the runtime type of the
 * given to-do and registers on the event bus, and onViewCreate then starts the first fetch. Each
 * fetch subscribes to the references, drops those whose original file was deleted, and sends the
 * whole list to the view, which replaces its rows. Every created, updated or deleted attachment
 * callback, and one bus event, simply fetches the full list again. cleanup releases both
 * interactors and unregisters from the bus, undoing initialize.
 */
package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TodoAttachmentsPresenterImpl extends MvpPresenterBase<TodoAttachmentsView, AbsTodo> implements TodoProfileInteractor.OnTodoProfileCallback, BinderFlowInteractor.OnBinderFlowCallback {
    private static final String TAG = "TodoAttachmentsPresenterImpl";

    private TodoProfileInteractor todoInteractor;
    private BinderFlowInteractor flowInteractor;
    private BinderTodo todo;
    private BinderFlow binderFlow;

    private void fetchTodoAttachments() {
        if (todoInteractor != null) {
            todoInteractor.subscribeReferences(new Interactor.Callback<List<BinderReference>>() {
                @Override
                public void onCompleted(List<BinderReference> attachments) {
                    Log.i(TAG, "fetchTodoAttachments: success, attachments = {}", attachments);
                    // A null or empty result still produces an empty list, so the view is cleared
                    // rather than left showing old rows.
                    List<EntityBase> entities = new ArrayList<>();
                    if (attachments != null) {
                        // Filter out the attachments with original file deleted
                        if (!attachments.isEmpty()) {
                            for (BinderReference reference : attachments) {
                                if (!reference.isOriginalFileDeleted()) {
                                    entities.add(reference);
                                }
                            }
                        }
                    }
                    if (mView != null) {
                        mView.showAttachmentList(entities);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Errors are only logged, and the view keeps its current rows.
                    Log.e(TAG, "fetchTodoAttachments: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    private void startFlowInteractor() {
        // Any earlier interactor is cleaned up before it is replaced, so only one is held at a
        // time; startTodoInteractor follows the same pattern.
        if (flowInteractor != null) {
            flowInteractor.cleanup();
        }
        flowInteractor = createFlowInteractor();
        flowInteractor.init(binderFlow, this, null, null, null);
    }

    private void startTodoInteractor() {
        if (todoInteractor != null) {
            todoInteractor.cleanup();
        }
        todoInteractor = createTodoInteractor();
        todoInteractor.init(todo, this);
    }

    private void fetchAttachments() {
        // When initialize received neither type, both interactors are null and this falls through
        // to a to-do fetch that does nothing.
        if (binderFlow != null) {
            fetchFlowAttachments();
        } else {
            fetchTodoAttachments();
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Setting the interactors to null makes any later fetch or delete call do nothing.
        if (todoInteractor != null) {
            todoInteractor.cleanup();
            todoInteractor = null;
        }

        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }

        //Unregister event handler from BusProvider
        BusProvider.getInstance().unregister(this);
    }

    public void deleteAttachment(EntityBase attachment) {
        Log.i(TAG, "deleteAttachment: entity={}", attachment);
        // The interactor is chosen by both its presence and the reference type, so a flow
        // reference given to a to-do presenter, or the other way round, is ignored.
        if (flowInteractor != null && attachment instanceof FlowReference) {
            flowInteractor.deleteReference((FlowReference) attachment, new Interactor.Callback<Void>() {
                // Success needs no action here because the fragment has already removed the row
                // from its adapter.
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteAttachment: errorCode={}, message={}", errorCode, message);
                }
            });
        } else if (todoInteractor != null && attachment instanceof BinderReference) {
            todoInteractor.deleteReference((BinderReference) attachment, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteAttachment: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> binderFeeds) {

    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> binderFeeds) {

    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> binderFeeds) {

    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> attachments) {
        // The attachment callbacks ignore the lists they receive and rebuild the view from a fresh
        // subscription instead.
        fetchAttachments();
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachments) {
        fetchAttachments();
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
        fetchAttachments();
    }

    @Override
    public void onBinderFlowDeleted() {

    }

    @Override
    public void onBinderFlowUpdated() {
    }

    @Override
    public void onCommentsCreated(List<BinderComment> binderComments) {

    }

    @Override
    public void onCommentsDeleted(List<BinderComment> binderComments) {

    }

    @Override
    public void onCommentsUpdated(List<BinderComment> binderComments) {

    }

    @Override
    public void onFlowAttachmentsCreated(List<FlowReference> attachments) {
        fetchAttachments();
    }

    @Override
    public void onFlowAttachmentsDeleted(List<FlowReference> attachments) {
        fetchAttachments();
    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowReference> attachments) {
        fetchAttachments();
    }

    @Override
    public void onFlowTodoUpdated() {

    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only an event with id 197 triggers a new fetch; all other events are ignored.
        if (event.getId() == 197) {
            fetchAttachments();
        }
    }

    @Override
    public void onTodoDeleted() {
    }

    @Override
    public void onTodoReminderUpdated() {

    }

    @Override
    public void onTodoUpdated() {
    }

    private void fetchFlowAttachments() {
        if (flowInteractor != null) {
            flowInteractor.subscribeReferences(new Interactor.Callback<List<FlowReference>>() {
                @Override
                public void onCompleted(List<FlowReference> attachments) {
                    Log.i(TAG, "fetchFlowAttachments: success");
                    List<EntityBase> entities = new ArrayList<>();
                    if (attachments != null) {
                        // Filter out the attachment with original file deleted
                        if (!attachments.isEmpty()) {
                            for (FlowReference reference : attachments) {
                                if (!reference.isOriginalFileDeleted()) {
                                    entities.add(reference);
                                }
                            }
                        }
                    }
                    if (mView != null) {
                        mView.showAttachmentList(entities);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchFlowAttachments: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * These package-private factories are the only place concrete interactors are created, so a
     * subclass in the same package can supply others.
     */
    BinderFlowInteractor createFlowInteractor() {
        return new BinderFlowInteractorImpl();
    }

    TodoProfileInteractor createTodoInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void initialize(AbsTodo base) {
        // BinderFlow is tested first. An object of neither type leaves both fields null and starts
        // no interactor, but the bus registration still happens.
        if (base instanceof BinderFlow) {
            binderFlow = (BinderFlow) base;
            startFlowInteractor();
        } else if (base instanceof BinderTodo) {
            todo = (BinderTodo) base;
            startTodoInteractor();
        }
        //Register event handler to BusProvider
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(TodoAttachmentsView view) {
        // The base class attaches the view first, so the fetch result has a view to go to.
        super.onViewCreate(view);
        fetchAttachments();
    }
}
