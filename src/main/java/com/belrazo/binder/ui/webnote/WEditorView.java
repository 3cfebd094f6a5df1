package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The web note editor, as its presenter sees it: progress and errors only.
 */
public interface WEditorView extends MvpView {
}
