package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;

import java.util.List;

/**
 * One transaction of a binder: its steps and its attachments (references). init binds it to the
 * transaction and follows its steps; subscribeReferences follows the attachments.
 */
public interface BinderTransactionInteractor extends Interactor {
    void init(BinderTransaction transaction, OnBinderTransactionCallback callback);

    void subscribeReferences(Interactor.Callback<List<BinderReference>> callback);

    interface OnBinderTransactionCallback {
        void onTransStepsCreated(List<BinderTransaction.Step> steps);

        void onTransStepsUpdated(List<BinderTransaction.Step> steps);

        void onTransStepsDeleted(List<BinderTransaction.Step> steps);

        void onAttachmentsCreated(List<BinderReference> references);

        void onAttachmentsUpdated(List<BinderReference> references);

        void onAttachmentsDeleted(List<BinderReference> references);
    }
}
