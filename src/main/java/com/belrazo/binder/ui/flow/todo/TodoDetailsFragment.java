/*
 * Supplies what the shared thread screen asks of a to-do's thread: a presenter with only the base
 * behaviour and no header holder. Deleting goes around the presenter: a new to-do interactor is
 * set up on mBaseObject and asked to delete it. Saving an edited comment uses the presenter on the
 * feed the thread opened on.
 */
package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.flow.FlowDetailsView;

/**
 * The thread of a to-do: its comments and changes, without a header (the to-do's own screen shows
 * it).
 */
public class TodoDetailsFragment extends AbsFlowDetailsFragment<AbsFlowDetailsPresenter<FlowDetailsView, BinderTodo>,
        BinderTodo, BaseFlowDetailsViewHolder<BinderTodo>> {
    public static final String TAG = "TodoDetailsFragment";

    @Override
    protected AbsFlowDetailsPresenter<FlowDetailsView, BinderTodo> getPresenter() {
        return new AbsFlowDetailsPresenter<FlowDetailsView, BinderTodo>() {
        };
    }

    @Override
    protected BaseFlowDetailsViewHolder<BinderTodo> createHeaderViewHolder() {
        return null;
    }

    @Override
    protected void deleteBaseObjQuietly() {
        if (mBaseObject != null) {
            TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
            // init binds the interactor to this to-do and must come before deleteTodo; both calls
            // get null as their second argument.
            interactor.init(mBaseObject, null);
            interactor.deleteTodo(null);
        }
    }

    /** Saves the edited to-do comment the thread opened on. */
    public void updateTodoComment(String text) {
        BinderFeed feed = getOriginalFeed();
        if (feed != null) {
            // Saved through the presenter's offline update path, with the users mentioned in the
            // new text, the same path the position comment thread uses.
            mPresenter.updateCommentOffline(feed, text, getMentionedUserIds(text));
        }
    }
}
