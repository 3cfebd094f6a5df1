// Stand-in for the embedded SDK's shared constants.
package com.belrazo.binder.model;

public final class Constants {
    /** Whether a meet participant waits in the waiting room for the host's approval. */
    public enum WaitingStatus {
        none,
        pending
    }

    private Constants() {
    }
}
