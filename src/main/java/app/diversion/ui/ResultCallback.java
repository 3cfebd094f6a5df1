/*
 * One method that reports a yes-or-no result back to the caller.
 */
package app.diversion.ui;

public interface ResultCallback {
    void onResult(boolean result);
}
