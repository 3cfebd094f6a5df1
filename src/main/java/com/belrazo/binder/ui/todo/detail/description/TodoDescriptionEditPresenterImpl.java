package com.belrazo.binder.ui.todo.detail.description;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

/**
 * Saves a to-do's description; the editor closes once it is saved.
 */
public class TodoDescriptionEditPresenterImpl extends MvpPresenterBase<TodoDescriptionEditView, BinderTodo>
        implements TodoDescriptionEditPresenter {
    private static final String TAG = "TodoDescriptionEditPresenter";

    private TodoProfileInteractor interactor;

    @Override
    public void initialize(BinderTodo todo) {
        interactor = new TodoProfileInteractorImpl();
        interactor.init(todo, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    /**
     * initialize must have run and cleanup must not have run, because the interactor is used here
     * without a null check.
     */
    @Override
    public void updateNote(String note) {
        showProgress();
        // Only the note, in the third slot, is given; the nulls and -1 leave the other fields out
        // of this update.
        interactor.update(null, null, note, -1, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
                if (mView != null) {
                    mView.closeView();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // On error the editor stays open with its text and shows the message, because
                // closeView is called only on success.
                Log.e(TAG, "updateNote(), errorCode={}, message={}", errorCode, message);
                hideProgress();
                showError(message);
            }
        });
    }
}
