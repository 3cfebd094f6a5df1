package com.belrazo.binder.ui.flow.textmessage;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.flow.FlowDetailsView;

/**
 * The thread of a message.
 */
public interface TextMessageFlowDetailsView extends FlowDetailsView {
    /** The message's feed, when it changed. */
    void setFeed(BinderFeed feed);

    /** Opens the page a bot's account-link button leads to. */
    void navigateToBotAutoLink(String url);
}
