/*
 * Empty marker interface used as the type of the timer dialog's listener.
 */
package app.timer;

public interface TimerCallback {
}
