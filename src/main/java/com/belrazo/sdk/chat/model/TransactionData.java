package com.belrazo.sdk.chat.model;

/**
 * A button the user pressed on a transaction step: which transaction, step and button, and the
 * payload the button carries for the host.
 */
public class TransactionData {
    private final String transactionId;
    private final String stepId;
    private final String buttonId;
    private final String payload;

    public TransactionData(String transactionId, String stepId, String buttonId, String payload) {
        this.transactionId = transactionId;
        this.stepId = stepId;
        this.buttonId = buttonId;
        this.payload = payload;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getStepId() {
        return stepId;
    }

    public String getButtonId() {
        return buttonId;
    }

    public String getPayload() {
        return payload;
    }
}
