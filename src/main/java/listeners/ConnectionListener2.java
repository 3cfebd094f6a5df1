package listeners;

/**
 * Told when the device gains or loses its network connection.
 */
public interface ConnectionListener2 {
    void onConnected();

    void onDisconnected();
}
