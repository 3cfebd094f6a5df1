/*
 * Supplies what the shared thread screen in AbsFlowDetailsFragment asks of a file thread: a new
 * presenter, a header holder built from the page-details layout, and the delete action. The
 * header's share tap and the delete action both pass the fragment's mBaseObject to the presenter,
 * and both do nothing while that object is still null. The fragment is both the holder's item
 * listener and its file-item listener.
 */
package com.belrazo.binder.ui.flow.file;

import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.sdk.R;

/**
 * The thread of a file: the file on top, its comments below. Sharing gives its public link.
 */
public class FileFlowDetailsFragment extends AbsFlowDetailsFragment<FileFlowDetailsPresenterImpl, BinderFile, FileFlowViewHolder>
        implements FileFlowDetailsView, FileFlowViewHolder.OnFileFlowItemListener {

    @Override
    protected FileFlowDetailsPresenterImpl getPresenter() {
        return new FileFlowDetailsPresenterImpl();
    }

    @Override
    protected FileFlowViewHolder createHeaderViewHolder() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_page_flow_details, null, false);
        FileFlowViewHolder holder = new FileFlowViewHolder(getContext(), header, this, v -> {
            if (mBaseObject != null) {
                mPresenter.share(mBaseObject);
            }
        });
        holder.setOnFileFlowItemListener(this);
        return holder;
    }

    @Override
    protected void deleteBaseObjQuietly() {
        if (mBaseObject != null) {
            mPresenter.deleteFile(mBaseObject);
        }
    }
}
