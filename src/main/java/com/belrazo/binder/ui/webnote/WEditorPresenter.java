package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Saves web notes into the binder the editor was opened for.
 */
public interface WEditorPresenter extends MvpPresenter<WEditorView, UserBinder> {
    /**
     * Makes the saved note at path a file of the folder (null: the top level), named name, of the
     * given page size (0 for the note's own), or named nameWithExtension when given.
     */
    void createWebFile(BinderFolder parent, String path, String name, int width, int height, String nameWithExtension);
}
