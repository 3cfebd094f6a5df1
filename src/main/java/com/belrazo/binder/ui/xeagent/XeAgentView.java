package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The desktop agents screen: the user's agents, their changes, and the download link of the
 * desktop app to mail.
 */
public interface XeAgentView extends MvpView {
    void setListItems(List<XeAgent> items);

    void notifyItemsAdded(List<XeAgent> items);

    void notifyItemsDeleted(List<XeAgent> items);

    void notifyItemsUpdated(List<XeAgent> items);

    void onShareDownloadLink(String downloadLink);
}
