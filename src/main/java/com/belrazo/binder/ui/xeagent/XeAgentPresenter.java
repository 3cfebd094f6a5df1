package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Lists the user's desktop agents on the view and follows their changes.
 */
public interface XeAgentPresenter extends MvpPresenter<XeAgentView, Void> {
    /** Hands the view the desktop app's download link to share. */
    void requestDownloadLink();
}
