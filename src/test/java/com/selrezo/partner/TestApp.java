/*
 * Test harness that prepares the app and walks it through activity starts under Robolectric.
 * backend starts and resets the server, writes its URLs into default shared preferences and reruns
 * AppController.onCreate so the app reads them. logIn stores a session and partner prefs. launch,
 * start and follow build activities and chase each intent they start, while waitUntil pumps the
 * main looper during asynchronous work. started records every controller so closeAll can destroy
 * them, and controller always holds the newest one.
 */
package com.selrezo.partner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrezo.partner.app.AppController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the app the way a phone does, pointed at the backend stand-in, and follows it from screen to screen. */
public final class TestApp {
    /**
     * No instances; every member is static.
     */
    private TestApp() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points the app at the backend stand-in through the settings it reads at start, then starts it again. */
    public static BackendServer backend() {
        BackendServer server = BackendServer.start();
        // Reset so each test starts from fresh server data.
        server.reset();
        // Forgets controllers from an earlier test without destroying them. Only closeAll destroys
        // them.
        started.clear();
        // commit, not apply, so the values are written before onCreate reads them on the next
        // call.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("enteredAuthUrl", server.authUrl())
                .putString("enteredHomeServicesUrl", server.homeServicesUrl())
                .commit();
        // Runs the application's onCreate again so it reads the new URLs. Robolectric already ran
        // it once when it created the application.
        AppController.getInstance().onCreate();
        return server;
    }

    /** A partner of the seed, logged in as a verified OTP leaves it: its session cookie and prefs. */
    public static void logIn(BackendServer server, String partnerId, String phone) {
        // Writes only the session and identity keys. The one-argument logIn adds the fuller
        // profile.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("JSESSION", server.login(phone))
                .putString("partnerId", partnerId)
                .putString("userPhone", phone)
                .commit();
    }

    /** Starts the backend stand-in and logs the seed partner with this phone in, with the prefs its login stores. */
    public static BackendServer logIn(String phone) {
        BackendServer server = backend();
        // The partner JSON for this phone must have every key read below. A missing key makes get
        // return null, and the chained call then throws.
        JsonObject p = JsonParser.parseString(server.partner(phone)).getAsJsonObject();
        logIn(server, p.get("id").getAsString(), phone);
        // services is stored as JSON text via toString, so an array keeps its brackets and quotes.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("userId", p.get("userId").getAsString())
                .putString("userFullName", p.get("name").getAsString())
                .putString("userEmail", p.get("email").getAsString())
                .putString("PREF_KEY_RATING", p.get("rating").getAsString())
                .putBoolean("isSupervisor", p.get("isSupervisor").getAsBoolean())
                .putString("companyId", p.get("companyId").getAsString())
                .putString("services", p.get("services").toString())
                .commit();
        return server;
    }

    /** Starts the manifest's launcher activity and follows the screens it opens until one stays. */
    public static Activity launch() {
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and start
        // then throws.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return follow(start(launcher));
    }

    /** The controller of the last activity start() built, for lifecycle steps such as pause and stop. */
    public static ActivityController<? extends Activity> controller;

    /**
     * Every controller built since the last clear, in start order.
     */
    private static final java.util.List<ActivityController<? extends Activity>> started = new java.util.ArrayList<>();

    /** Destroys every activity start() built and not yet destroyed (end of a test: none stays on EventBus). */
    public static void closeAll() {
        for (ActivityController<? extends Activity> c : started) {
            // Activities that are already destroyed are skipped.
            if (!c.get().isDestroyed()) c.destroy();
        }
        started.clear();
    }

    public static Activity start(Intent intent) {
        try {
            // The class name comes from the intent's component, so an implicit intent without one
            // throws NullPointerException here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start, postCreate, resume and visible, so
            // the returned activity is on screen.
            controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the activity opens no further screen; returns the last one opened. */
    public static Activity follow(Activity activity) {
        // At most ten hops, so a chain that keeps opening screens stops after the tenth start
        // instead of looping forever.
        for (int i = 0; i < 10; i++) {
            // Idling for one second lets messages posted with delays of up to a second run before
            // the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // getNextStartedActivity removes the intent it returns, so each one is followed only
            // once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                return activity;
            }
            activity = start(next);
        }
        return activity;
    }

    /** Idles the main looper while background work (HTTP, Rx) runs, until the condition holds or 10 s pass. */
    public static void waitUntil(BooleanSupplier condition) {
        // A wall-clock deadline, because the work runs on real background threads that idling the
        // looper does not advance.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs work posted to the main thread, such as Rx results observed there, before each
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                // The short sleep gives background threads time to progress before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
