package callbacks;

/**
 * The answer to whether the user may use a feature (e.g. the enhanced conferences).
 */
public interface AuthorizationCallback {
    void onResult(boolean authorized);
}
