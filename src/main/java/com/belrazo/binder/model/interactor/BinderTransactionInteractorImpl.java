/*
 * Follows one binder transaction and reports changes to its steps and attachments to one callback.
 * init stores the transaction, takes a snapshot of its steps and starts a "transactions"
 * subscription on the binder. Each pushed change that lists this transaction as updated makes
 * reportSteps compare the current steps with the snapshot. subscribeReferences reads the stored
 * transaction's ids, so it needs init first; it starts a second subscription and passes attachment
 * changes through. cleanup stops both subscriptions and clears the callback, and both listeners
 * then drop late changes.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps live inside the transaction item, so a change of the transaction in the binder's
 * "transactions" list is reported as its steps updated, and as created or deleted for the steps
 * that appeared or went away since the last change. The attachments are the transaction's
 * "references" list.
 */
public class BinderTransactionInteractorImpl implements BinderTransactionInteractor {
    private BinderTransaction transaction;
    private OnBinderTransactionCallback callback;
    /**
     * The steps as last reported: the baseline that reportSteps compares against, replaced as a
     * whole after each comparison.
     */
    private List<BinderTransaction.Step> knownSteps = new ArrayList<>();

    private final SdkCalls.ListSubscription<BinderTransaction> transactions =
            new SdkCalls.ListSubscription<>("transactions", SdkCalls.of(BinderTransaction::new));
    private final SdkCalls.ListSubscription<BinderReference> references =
            new SdkCalls.ListSubscription<>("references", SdkCalls.of(BinderReference::new));

    @Override
    public void init(BinderTransaction transaction, OnBinderTransactionCallback callback) {
        this.transaction = transaction;
        this.callback = callback;
        // The snapshot is taken before the subscription starts, so the first pushed change is
        // compared with the steps the caller already has and does not report them all as created.
        knownSteps = transaction.getSteps();
        transactions.start(transaction.getObjectId(), null, null, null,
                new SdkCalls.ChangeListener<BinderTransaction>() {
                    @Override
                    public void onChanges(SdkCalls.Changes<BinderTransaction> changes) {
                        // contains uses the entities' equals. Only an update of this transaction
                        // counts; created or deleted entries in the change are ignored.
                        if (changes.updated.contains(BinderTransactionInteractorImpl.this.transaction)) {
                            reportSteps();
                        }
                    }
                });
    }

    @Override
    public void cleanup() {
        transactions.stop();
        references.stop();
        // Both listeners check this null, so a change that arrives after cleanup is dropped.
        callback = null;
    }

    @Override
    public void subscribeReferences(Interactor.Callback<List<BinderReference>> responseCallback) {
        // Reads transaction, so init must have run before this call.
        references.start(transaction.getObjectId(), transaction.getId(), null, responseCallback,
                new SdkCalls.ChangeListener<BinderReference>() {
                    @Override
                    public void onChanges(SdkCalls.Changes<BinderReference> changes) {
                        if (callback == null) {
                            return;
                        }
                        if (!changes.created.isEmpty()) {
                            callback.onAttachmentsCreated(changes.created);
                        }
                        if (!changes.updated.isEmpty()) {
                            callback.onAttachmentsUpdated(changes.updated);
                        }
                        if (!changes.deleted.isEmpty()) {
                            callback.onAttachmentsDeleted(changes.deleted);
                        }
                    }
                });
    }

    /**
     * Example: known steps [A, B] and current steps [B, C] give created [C], deleted [A] and
     * updated [B]. Updated is every current step that is not new, so B is reported even if it did
     * not change. Membership is decided by the steps' equals.
     */
    private void reportSteps() {
        List<BinderTransaction.Step> steps = transaction.getSteps();
        List<BinderTransaction.Step> created = new ArrayList<>(steps);
        created.removeAll(knownSteps);
        List<BinderTransaction.Step> deleted = new ArrayList<>(knownSteps);
        deleted.removeAll(steps);
        List<BinderTransaction.Step> updated = new ArrayList<>(steps);
        updated.removeAll(created);
        // The baseline moves forward even when there is no callback, so the next comparison starts
        // from these steps.
        knownSteps = steps;
        if (callback == null) {
            return;
        }
        // Lists are reported in the order created, updated, deleted, and empty lists are not
        // reported.
        if (!created.isEmpty()) {
            callback.onTransStepsCreated(created);
        }
        if (!updated.isEmpty()) {
            callback.onTransStepsUpdated(updated);
        }
        if (!deleted.isEmpty()) {
            callback.onTransStepsDeleted(deleted);
        }
    }
}
