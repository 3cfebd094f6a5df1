package app.calls;

/**
 * Result of a call or recording action sent to the server (pause, resume, start or stop a CTI
 * recording): success once the request completes, failure when it still fails after the retries.
 */
public abstract class CallActionCallback {

    public abstract void onSuccess();

    public abstract void onFailure();
}
