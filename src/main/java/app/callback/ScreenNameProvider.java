/*
 * Declares the one call that gives the name of the shown screen.
 */
package app.callback;

/**
 * Names the screen that is in front; the started activity is registered with AppController under
 * this type.
 */
public interface ScreenNameProvider {
    String getScreenName();
}
