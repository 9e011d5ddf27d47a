/*
 * Test helper shared by the web tests. It opens hybrid screens the way the app starts them and
 * plays the page's side of the AndroidApp bridge. logIn must run first, since it sets the server
 * whose URLs the tests compare against. open builds an activity from an intent, notes the URL
 * loaded in onCreate and returns the registered JavaScript interface. sent and reply run a bridge
 * call and collect the javascript: URLs the WebView is given while the main looper drains.
 */
package com.selrezo.partner.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selrezo.partner.R;
import com.selrezo.partner.TestApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.hybrid.HybridWebActivity;
import backend.BackendServer;

/** Opens the hybrid web screens as the app does and plays the page's side of the AndroidApp bridge. */
final class Web {
    /**
     * Set by logIn; every helper that compares URLs reads it afterwards.
     */
    static BackendServer server;
    /** The page URL the last opened screen loaded in onCreate (the lifecycle events it sends follow it). */
    static String url;

    private Web() {
    }

    /** The seed partner with this phone logged in, with the prefs its login stores. */
    static void logIn(String phone) {
        server = TestApp.logIn(phone);
    }

    /** Starts the screen of an intent the app sent; returns the object its WebView registered as "AndroidApp". */
    @SuppressWarnings("unchecked")
    static <T> T open(Intent intent) {
        try {
            // The class is resolved from the intent's component, so any screen subclass the app
            // targets can be built without naming it here.
            ActivityController<? extends HybridWebActivity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(HybridWebActivity.class), intent).create();
            // Read after create only, before the rest of the lifecycle loads its event URLs into
            // the same WebView.
            url = shadowOf(screen.get().webView).getLastLoadedUrl();
            screen.start().postCreate(null).resume().visible();
            idle();
            // The cast is unchecked: the caller's variable type chooses T, and a wrong type fails
            // at that assignment with a ClassCastException.
            return (T) page(screen.get().webView);
        } catch (ClassNotFoundException e) {
            // A component class missing from the classpath fails the test rather than returning
            // null.
            throw new AssertionError(e);
        }
    }

    static Object page(WebView webView) {
        return shadowOf(webView).getJavascriptInterface("AndroidApp");
    }

    static Intent intent(Class<?> screen) {
        return new Intent(TestApp.context(), screen);
    }

    /** Runs a call of the page, then the main looper task by task; returns each URL the WebView was given. */
    static List<String> sent(WebView webView, Runnable call) {
        // Draining first keeps URLs from earlier work from being counted as this call's.
        idle();
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        List<String> urls = new ArrayList<>();
        String last = shadowOf(webView).getLastLoadedUrl();
        call.run();
        while (true) {
            String loaded = shadowOf(webView).getLastLoadedUrl();
            // Only changes of the last loaded URL are seen. A task that loads two URLs records
            // only the second, and the same URL twice in a row counts once.
            if (loaded != null && !loaded.equals(last)) {
                urls.add(loaded);
                last = loaded;
            }
            // isIdle ignores tasks due later than the looper's clock, so delayed work is left
            // unrun unless the caller advances time.
            if (looper.isIdle()) {
                return urls;
            }
            looper.runOneTask();
        }
    }

    /** The javascript: URL that dispatches this event to the page, e.g. event("back") or event("deepLink", "null"). */
    static String event(String name, String... data) {
        // Only the first data value is used: event("deepLink", "null") gives
        // javascript:window.mobile.dispatchEvent('deepLink',null).
        return "javascript:window.mobile.dispatchEvent('" + name + "'" + (data.length == 0 ? "" : "," + data[0]) + ")";
    }

    /** The JSON text the page gets, as a quoted string, in the event this call sends first. */
    static String reply(WebView webView, Runnable call, String event) {
        String first = sent(webView, call).get(0);
        String head = "javascript:window.mobile.dispatchEvent('" + event + "',";
        assertTrue(first, first.startsWith(head) && first.endsWith(")"));
        // Strips the head and the closing bracket, then has Gson decode the quoted JSON string
        // literal. For example, 'enumMap',"{\"a\":1}" yields {"a":1}.
        return new Gson().fromJson(first.substring(head.length(), first.length() - 1), String.class);
    }

    /** The text of the last capsule toast the app showed. */
    static String toast() {
        idle();
        // The app's toast uses its own layout, and the text is read from its textToShow view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToShow)).getText().toString();
    }

    static Intent nextStarted() {
        idle();
        // getNextStartedActivity consumes the intent, so each call returns the next one, or null
        // when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
