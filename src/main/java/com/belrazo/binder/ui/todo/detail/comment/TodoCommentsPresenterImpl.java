package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoCommentsPresenterImpl extends MvpPresenterBase<TodoCommentsView, BinderTodo>
        implements TodoCommentsPresenter, TodoProfileInteractor.OnTodoProfileCallback {
    private static final String TAG = TodoCommentsPresenterImpl.class.getSimpleName();
    private TodoProfileInteractor profileInteractor;

    private BinderTodo todo;
    /**
     * This list is shared by the subscription callback and the onActivities callbacks. The view
     * receives this same list object, and the adapter copies it.
     */
    private List<BinderFeed> feeds = new ArrayList<>();

    @Override
    public void createComment(String comment) {
        Log.i(TAG, "createComment called with: comment = {}", comment);
        // Only the text is sent; the other arguments are null and 0L. The callback only hides
        // progress, so nothing is added to feeds here.
        profileInteractor.createComment(comment, null, null, 0L,
                getCallbackWithHideProgressOnly(BinderComment.class, TAG, false));
    }

    @Override
    public void deleteComment(BinderComment comment) {
        Log.i(TAG, "deleteComment() called with: comment = [" + comment + "]");
        profileInteractor.deleteComment(comment,
                getCallbackWithHideProgressOnly(Void.class, TAG, false));
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> feeds) {
        Log.i(TAG, "onActivitiesCreated called with: mFeeds = {}", feeds);
        // Entries are appended without a duplicate check. The adapter re-sorts the list, so the
        // insertion order doesn't affect what is shown.
        this.feeds.addAll(feeds);
        refreshActivities();
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> feeds) {
        Log.i(TAG, "onActivitiesDeleted called with: mFeeds = {}", feeds);
        // Entries are matched with equals.
        this.feeds.removeAll(feeds);
        refreshActivities();
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> feeds) {
        Log.i(TAG, "onActivitiesUpdated called with: mFeeds = {}", feeds);
        // Removing and then adding swaps old entries for the updated ones matched by equals. The
        // updated entries land at the end of the list, and the adapter's sort puts them back in
        // time order.
        this.feeds.removeAll(feeds);
        this.feeds.addAll(feeds);
        refreshActivities();
    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> attachments) {
        Log.i(TAG, "onAttachmentsCreated called with: attachments = {}", attachments);
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachments) {
        Log.i(TAG, "onAttachmentsDeleted called with: attachments = {}", attachments);
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
        Log.i(TAG, "onAttachmentsUpdated called with: attachments = {}", attachments);
    }

    @Override
    public void onCommentsCreated(List<BinderComment> comments) {
        Log.i(TAG, "onCommentsCreated called with: comments = {}", comments);
    }

    @Override
    public void onCommentsDeleted(List<BinderComment> comments) {
        Log.i(TAG, "onCommentsDeleted called with: comments = {}", comments);
    }

    @Override
    public void onCommentsUpdated(List<BinderComment> comments) {
        Log.i(TAG, "onCommentsUpdated called with: comments = {}", comments);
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

    @Override
    public void updateComment(BinderComment comment, String text) {
        Log.i(TAG, "updateComment() called with: comment = [" + comment + "], text = [" + text
                + "]");
        profileInteractor.updateComment(comment, text, null,
                getCallbackWithHideProgressOnly(Void.class, TAG, false));
    }

    private void refreshActivities() {
        // Nothing is pushed while no view is attached.
        if (mView != null) {
            mView.showActivities(feeds);
        }
    }

    /**
     * Called from initialize to obtain the interactor.
     */
    TodoProfileInteractor createInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void initialize(BinderTodo todo) {
        this.todo = todo;

        profileInteractor = createInteractor();

        // Registering this presenter as the profile callback is how the onActivities and other
        // callbacks arrive.
        profileInteractor.init(this.todo, this);
    }

    @Override
    public void onViewCreate(TodoCommentsView view) {
        super.onViewCreate(view);

        // Progress is shown before subscribing and hidden on both the success path and the error
        // path.
        showProgress();
        profileInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();
                if (mView != null) {
                    // A response replaces anything the earlier callbacks collected rather than
                    // merging with it. The response is dropped if the view has gone.
                    if (feeds == null) {
                        feeds = new ArrayList<>();
                    }
                    feeds.clear();
                    feeds.addAll(response);
                    refreshActivities();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                showError(message);
            }
        });

        List<BinderMember> mentioned = createTodoObject().getMembers(false);
        if (mView != null) {
            mView.setMentionedMemberList(mentioned);
        }
    }

    /**
     * get a binder object for the binder of the current Todo
     *
     * @return BinderObject - a simple BinderObject with only the binder id set, used for the
     *         mentioned member list.
     */
    BinderObject createTodoObject() {
        BinderObject todoObj = new BinderObject();
        todoObj.setObjectId(this.todo.getBinderId());
        return todoObj;
    }

}
