package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.sdk.chat.model.TransactionData;

/**
 * Builds the facade's data objects from the SDK's entities for the host's listeners.
 */
public final class MethodWrapper {
    private MethodWrapper() {
    }

    public static TransactionData getTransactionData(BinderTransaction transaction, BinderTransaction.Step step,
            String buttonId, String payload) {
        return new TransactionData(transaction.getId(), step != null ? step.getId() : null, buttonId, payload);
    }
}
