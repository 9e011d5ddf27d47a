/*
 * Opens the side menu for a logged-in seed partner and taps its rows. open stores the login
 * through TestApp.logIn, launches the app and waits for the menu rows. tap clicks a row and takes
 * the intent from the application's shadow, and openScreen starts it. server and main are static
 * and set by open, so open must come first.
 */
package com.selrezo.partner.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import backend.BackendServer;

/** Opens the side menu as a partner does: logged in, the app started, the hamburger of the home tab tapped. */
final class Menu {
    static BackendServer server;
    static Activity main;

    private Menu() {
    }

    /** Logs the seed partner with this phone in, with the prefs its login stores, and opens the menu. */
    static void open(String phone) {
        // Also keeps the backend in server, so tests can read what the menu actions send to it.
        server = TestApp.logIn(phone);
        main = TestApp.launch();
        main.findViewById(R.id.ivHamburger).performClick();
        // The menu is shown asynchronously; the profile row existing marks it as open.
        TestApp.waitUntil(() -> main.findViewById(R.id.tv_menu_profile) != null);
    }

    /** Taps a menu row and returns the intent it sends once the 1 s debounce lets the click through. */
    static Intent tap(int rowId) {
        // Reads starts recorded on the application rather than on one activity, so an intent is
        // captured whichever context the row uses.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        main.findViewById(rowId).performClick();
        // Polls through the debounce window until the click's intent is recorded; getNext then
        // consumes it, so the next tap reads only its own intent.
        TestApp.waitUntil(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /** Taps a menu row and starts the screen it opens. */
    static Activity openScreen(int rowId) {
        return TestApp.start(tap(rowId));
    }
}
