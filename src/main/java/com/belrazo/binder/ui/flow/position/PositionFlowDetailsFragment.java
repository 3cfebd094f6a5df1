/*
 * Supplies what the shared thread screen asks of a position comment's thread: a presenter with
 * only the base behaviour, no header holder, and two actions on the feed the thread opened on,
 * deleting it and saving its edited text. Both actions do nothing when getOriginalFeed() returns
 * null.
 */
package com.belrazo.binder.ui.flow.position;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.flow.FlowDetailsView;

/**
 * The thread of a comment placed at a point of a page: its replies, without a header.
 */
public class PositionFlowDetailsFragment extends AbsFlowDetailsFragment<
        AbsFlowDetailsPresenter<FlowDetailsView, BinderPositionComment>, BinderPositionComment,
        BaseFlowDetailsViewHolder<BinderPositionComment>> {

    @Override
    protected AbsFlowDetailsPresenter<FlowDetailsView, BinderPositionComment> getPresenter() {
        // The empty body makes an anonymous subclass with no overrides, so the thread gets only
        // what AbsFlowDetailsPresenter itself does.
        return new AbsFlowDetailsPresenter<FlowDetailsView, BinderPositionComment>() {
        };
    }

    @Override
    protected BaseFlowDetailsViewHolder<BinderPositionComment> createHeaderViewHolder() {
        // No header holder is built, so the thread's items appear with nothing above them.
        return null;
    }

    @Override
    protected void deleteBaseObjQuietly() {
        BinderFeed feed = getOriginalFeed();
        if (feed != null) {
            // The comment is removed as a text message of its feed, not through a file or page.
            mPresenter.deleteTextMessage(feed);
        }
    }

    /** Saves the comment's edited text. */
    public void updatePositionComment(String text) {
        BinderFeed feed = getOriginalFeed();
        if (feed != null) {
            // Saved through the presenter's offline update path, with the users mentioned in the
            // new text.
            mPresenter.updateCommentOffline(feed, text, getMentionedUserIds(text));
        }
    }
}
