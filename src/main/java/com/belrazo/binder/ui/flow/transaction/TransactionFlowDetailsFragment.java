/*
 * Supplies what the shared thread screen asks of a transaction's thread: a presenter with only the
 * base behaviour, a TransactionViewHolder header built from its own layout, and a delete that does
 * nothing. It also opens the transaction's attachments. The fragment passes itself to the header
 * holder as its listener.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.binder.ui.flow.FlowDetailsView;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.sdk.R;

import java.util.List;

/**
 * The thread of a transaction: the transaction with its steps on top (TransactionViewHolder), its
 * comments below. Its attachments open in the page viewer at the first file.
 */
public class TransactionFlowDetailsFragment extends AbsFlowDetailsFragment<
        AbsFlowDetailsPresenter<FlowDetailsView, BinderTransaction>, BinderTransaction, TransactionViewHolder> {

    @Override
    protected AbsFlowDetailsPresenter<FlowDetailsView, BinderTransaction> getPresenter() {
        return new AbsFlowDetailsPresenter<FlowDetailsView, BinderTransaction>() {
        };
    }

    @Override
    protected TransactionViewHolder createHeaderViewHolder() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_transaction_flow_details, null, false);
        return new TransactionViewHolder(getContext(), header, this, null);
    }

    /** A transaction is not removed from its thread. */
    @Override
    protected void deleteBaseObjQuietly() {
    }

    @Override
    public void onAttachmentItemClick() {
        if (mBaseObject == null) {
            return;
        }
        // Only the first reference's first file is used as the starting page; with no references,
        // or a first reference with no files, nothing opens.
        List<BinderReference> refs = mBaseObject.getReferences();
        if (!refs.isEmpty() && !refs.get(0).getFiles().isEmpty()) {
            // The viewer gets a BinderObject made from the transaction's object id, the
            // transaction itself, and that first file.
            startActivity(PagerActivity.getStartIntent(getActivity(), new BinderObject(mBaseObject.getObjectId()),
                    mBaseObject, refs.get(0).getFiles().get(0)));
        }
    }
}
