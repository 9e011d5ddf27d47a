/*
 * Base class for push tests, which start with a seed partner logged in against a fresh backend. It
 * builds FCM MESSAGING_EVENT intents and hands them to the messaging service the manifest
 * declares, then waits until that service stops itself. It also reads posted notifications by
 * inflating their RemoteViews. Time is advanced only through the main looper (idle, await), and
 * started activities and services are popped from Robolectric's queues, so each helper consumes
 * what it reads.
 */
package com.selrezo.partner.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.selrezo.partner.TestApp;
import com.selrezo.partner.notifications.NbPartnerFCMService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Push tests: a seed partner logged in against the backend stand-in gets FCM messages the way Play services hands them over. */
@RunWith(RobolectricTestRunner.class)
public abstract class Push {
    /**
     * Extra offer metadata in the lenient JSON form used throughout: unquoted keys and
     * single-quoted strings, spliced inside offer's metadata object.
     */
    static final String CLEANING = "leadType:'HS_CLEANING_LEAD',address:{streetAddress:'45 Temple Road',locality:'Malleshwaram'},services:['Deep clean','Sofa']";

    /**
     * Replaced before every test, so received hooks and lead state never carry over between tests.
     */
    BackendServer server;

    @Before
    public void logIn() {
        server = TestApp.backend();
        TestApp.logIn(server, "P1001", "9000000001");
    }

    /** A MESSAGING_EVENT intent whose extras are the data keys and values. */
    static Intent message(String... data) {
        // A nanoTime-based message id keeps every message distinct. The data arguments are key,
        // value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("google.message_id", "m" + System.nanoTime());
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        return intent;
    }

    static void deliver(String... data) {
        handle(message(data));
    }

    /** Starts the manifest's MESSAGING_EVENT service with the intent, until its background thread is done. */
    static void handle(Intent intent) {
        Intent messaging = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(TestApp.context().getPackageName());
        ResolveInfo service = TestApp.context().getPackageManager().resolveService(messaging, 0);
        // Addresses the intent to whatever service the manifest resolves for MESSAGING_EVENT, as
        // Play services would, rather than naming the class directly.
        intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
        ServiceController<NbPartnerFCMService> fcm = Robolectric.buildService(NbPartnerFCMService.class, intent).create().startCommand(0, 1);
        // Handling runs on a background thread; the service stopping itself marks that handling as
        // finished.
        await(() -> shadowOf(fcm.get()).isStoppedBySelf());
        fcm.destroy();
    }

    static String payload(String title, String message, String deepLink) {
        // Values are put inside single quotes unescaped, so a title containing a quote would break
        // the payload.
        return "{title:'" + title + "',expandedMessage:'" + message + "',deepLink:'" + deepLink + "'}";
    }

    /** An offer of a seed lead for tomorrow, expiring in 10 minutes; more = further metadata. */
    static void offer(String deepLink, String lead, String partner, String more) {
        long now = System.currentTimeMillis();
        // expiresAt is now plus 600000 ms (10 minutes) and serviceDate is now plus 86400000 ms
        // (one day). The firebaseKey is "fk-" followed by the lead id.
        deliver("messageType", "OFFER", "payload", payload("New job offer", "Respond soon", deepLink), "metadata",
                "{requestInfo:{requestBody:{leadId:'" + lead + "',partnerId:'" + partner + "',auctionId:'A1'}},firebaseKey:'fk-" + lead
                        + "',expiresAt:'" + (now + 600_000) + "',serviceDate:'" + (now + 86_400_000) + "'," + more + "}");
    }

    /** Idles the main looper until the condition holds (60 s at most: a loaded machine is slow). */
    static void await(BooleanSupplier condition) {
        // The deadline runs on the wall clock. Each pass runs the main looper's due tasks, then
        // sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached in 60 s", System.currentTimeMillis() < end);
            idle(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static NotificationManager manager() {
        return TestApp.context().getSystemService(NotificationManager.class);
    }

    static List<Notification> posted() {
        return shadowOf(manager()).getAllNotifications();
    }

    /** The one notification posted, on a channel the app created (a device drops it otherwise). */
    static Notification only(String channel) {
        // Exactly one notification, so a test calling it must not have posted any other.
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals(channel, n.getChannelId());
        // The channel must also have been created by the app, not just named on the notification.
        assertNotNull(manager().getNotificationChannel(channel));
        return n;
    }

    static View show(RemoteViews views) {
        // Each call inflates a new view tree from the RemoteViews, so reads and clicks always see
        // its current state.
        return views.apply(TestApp.context(), new FrameLayout(TestApp.context()));
    }

    static String text(RemoteViews views, int id) {
        return ((TextView) show(views).findViewById(id)).getText().toString();
    }

    static String big(Notification n, int id) {
        return text(n.bigContentView, id);
    }

    static String small(Notification n, int id) {
        return text(n.contentView, id);
    }

    static String shown(Activity screen, int id) {
        return screen.<TextView>findViewById(id).getText().toString();
    }

    /** Runs the main looper's tasks due within the next ms milliseconds (timers, delayed posts). */
    static void idle(long ms) {
        // idleFor also advances the looper's clock, so delayed posts and countdown timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent nextActivity() {
        // Pops the next started activity from the queue and returns null when there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Sends a PendingIntent as the system does; returns the activity it started, if any. */
    static Intent fire(PendingIntent pendingIntent) throws PendingIntent.CanceledException {
        pendingIntent.send();
        idle(0);
        return nextActivity();
    }

    /** Taps a view of a notification (a broadcast reaches the manifest's receiver); returns the activity started, if any. */
    static Intent tap(RemoteViews views, int id) {
        // Clicking the inflated view sends its PendingIntent; idle(0) lets the broadcast and
        // anything it starts run.
        show(views).findViewById(id).performClick();
        idle(0);
        return nextActivity();
    }

    /** Runs the services of this type the app started, as the system would; returns the last. */
    static <T extends Service> T runStarted(Class<T> type) {
        T last = null;
        // Drains the whole started-service queue; services of other types are dropped, so later
        // calls will not see them.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (screen(started).equals(type.getSimpleName())) last = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
        }
        return last;
    }

    static String screen(Intent intent) {
        // Drops everything up to the last dot, so a class name such as "x.y.MainActivity" gives
        // "MainActivity". Throws NullPointerException if the intent or its component is null.
        return intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }
}
