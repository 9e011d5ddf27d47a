/*
 * Shared helpers for the location tests. logIn starts a backend, logs in partner P1001, grants the
 * given runtime permissions and records how many analytics events exist so far. open does the same
 * and then starts MyEarningsWebActivity as a HybridWebActivity. tracked reads only the events
 * logged after that mark, so events from earlier tests are not counted. All state is static and is
 * reset by every logIn.
 */
package com.selrezo.partner.location;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrezo.partner.TestApp;
import com.selrezo.partner.hybridWebView.MyEarningsWebActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.hybrid.HybridWebActivity;
import backend.BackendServer;

/** A logged-in partner on a web screen (opened by the intent the menu sends); its bridge is the page's AndroidApp. */
final class Web {
    private Web() {
    }

    /**
     * The backend of the latest logIn; tests read received uploads from it.
     */
    static BackendServer server;
    /**
     * The analytics event count at logIn, used as the index tracked starts from.
     */
    private static int mark;

    static void logIn(String... permissions) {
        server = TestApp.backend();
        TestApp.logIn(server, "P1001", "9000000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // Must be taken after TestApp.logIn, so events logged during sign-in are excluded as well.
        mark = FirebaseAnalytics.getInstance(TestApp.context()).getLoggedEvents().size();
    }

    static HybridWebActivity open(String... permissions) {
        logIn(permissions);
        return (HybridWebActivity) TestApp.start(new Intent(TestApp.context(), MyEarningsWebActivity.class));
    }

    static String toast() {
        // Assumes the latest toast's view is a TextView; it fails if no toast was shown.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The event names tracked (AppUtils.trackEvent) under category since logIn. */
    static List<String> tracked(String category) {
        List<String> names = new ArrayList<>();
        List<FirebaseAnalytics.LoggedEvent> all = FirebaseAnalytics.getInstance(TestApp.context()).getLoggedEvents();
        for (FirebaseAnalytics.LoggedEvent e : all.subList(mark, all.size())) {
            // The logged event's name is the category, and the tracked event name is read from its
            // "item_name" parameter.
            if (e.name.equals(category)) names.add(e.params.getString("item_name"));
        }
        return names;
    }
}
