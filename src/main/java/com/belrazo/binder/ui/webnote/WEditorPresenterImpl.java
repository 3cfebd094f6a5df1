/*
 * Presenter for the web note editor, tied to one binder. initialize wraps the binder id in a
 * BinderObject, sets up a file import interactor for it, and hooks in the chat controller
 * registered for that binder when one exists. createWebFile hands its arguments to that interactor
 * and only logs failures. initialize must run with a non-null binder before createWebFile, because
 * createWebFile uses the interactor it creates.
 */
package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

public class WEditorPresenterImpl extends MvpPresenterBase<WEditorView, UserBinder> implements WEditorPresenter {
    private static final String TAG = "WEditorPresenterImpl";

    /**
     * Registered elsewhere in ActionListenerManager under the binder id and the key
     * "ChatController"; it stays null when nothing is registered.
     */
    private ChatControllerImpl chatController;
    private FileImportInteractor fileImportInteractor;
    private BinderObject binderObject;

    @Override
    public void initialize(UserBinder binder) {
        // A null binder leaves every field unset.
        if (binder == null) {
            return;
        }
        // Only the object id is set, which scopes the interactor's imports to this binder.
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(binderObject);
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController");
        // With no registered controller, the interactor runs without a custom chat content
        // listener.
        if (chatController != null) {
            fileImportInteractor.setCustomChatContentListener(chatController.getCustomChatContentListener());
        }
    }


    @Override
    public void createWebFile(BinderFolder parent, String path, String name, int width, int height, String nameWithExtension) {
        // The false and null arguments fill the interactor's extra parameters. A successful result
        // is dropped, and errors reach only the log, never the view.
        fileImportInteractor.createWebFile(parent, path, name, width, height, nameWithExtension, false, null, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile binderFile) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Adds nothing to the base behaviour; overridden only to satisfy the presenter contract.
     */
    @Override
    public void onViewCreate(WEditorView view) {
        super.onViewCreate(view);
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }
}
