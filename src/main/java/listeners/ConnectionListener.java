package listeners;

/**
 * Told by CallTransferManager when transferring the current call becomes possible or not.
 */
public interface ConnectionListener {
    void onTransferAvailabilityChanged(boolean available);
}
