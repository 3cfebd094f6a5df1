/*
 * Supplies what the shared thread screen asks of a page thread: a new presenter, a header built
 * from the same layout the file thread uses, delete, and saving an edited comment. Sharing and
 * delete act on mBaseObject through the presenter and do nothing while it is null.
 */
package com.belrazo.binder.ui.flow.page;

import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsView;
import com.belrazo.sdk.R;

/**
 * The thread of a page: the page on top, its comments below. Sharing gives its public link.
 */
public class PageFlowDetailsFragment extends AbsFlowDetailsFragment<PageFlowDetailsPresenterImpl, BinderPage, PageFlowViewHolder>
        implements FileFlowDetailsView, PageFlowViewHolder.OnPageFlowItemListener {

    @Override
    protected PageFlowDetailsPresenterImpl getPresenter() {
        return new PageFlowDetailsPresenterImpl();
    }

    @Override
    protected PageFlowViewHolder createHeaderViewHolder() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_page_flow_details, null, false);
        PageFlowViewHolder holder = new PageFlowViewHolder(getContext(), header, this, v -> {
            if (mBaseObject != null) {
                mPresenter.share(mBaseObject);
            }
        });
        holder.setOnPageFlowItemListener(this);
        return holder;
    }

    @Override
    protected void deleteBaseObjQuietly() {
        if (mBaseObject != null) {
            // Delete goes through the presenter's file deletion, so it is given the file the page
            // belongs to, taken from getFile(), rather than the page.
            mPresenter.deleteFile(mBaseObject.getFile());
        }
    }

    /** Saves an edited comment of the page. */
    public void updatePageComment(String text) {
        BinderFeed feed = getOriginalFeed();
        if (feed != null) {
            // The mentioned users are read from the same text being saved, so the list always
            // matches the edit.
            mPresenter.updatePageComment(feed, text, getMentionedUserIds(text));
        }
    }
}
