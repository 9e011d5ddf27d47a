/*
 * Callback with one no-argument method, onDone, for reporting that some work has finished.
 */
package app.callback;

public interface CompletionCallback {
    void onDone();
}
