/*
 * Decides, on each alarm broadcast, whether a lead offer notification should be shown again, and
 * cancels the alarm once it should not. onReceive reads the offer from the nData bundle and checks
 * a stored display time against a repeat window and the offer's expiry. It then routes by deep
 * link to one of three builders: a packers-and-movers offer with custom views and a full-screen
 * launch, a cleaning offer, or a JSON template rendered by buildTemplateNotification. Each builder
 * starts from createNotificationBuilder, creates its channel on first use, plays its own sound,
 * posts once, fills in the views and accept/deny broadcasts to NotificationActionForReceiver, and
 * posts again under the same id. The public fields hold values from the broadcast being handled
 * and are overwritten on every call.
 */
package com.selrezo.partner.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.selrezo.partner.R;
import com.selrezo.partner.activities.ApprovalNotificationActivity;
import com.selrezo.partner.activities.ExclusiveApprovalNotificationActivity;
import com.selrezo.partner.activities.MainActivity;
import com.selrezo.partner.activities.PartnerInstructionsActivity;
import com.selrezo.partner.activities.PartnerInstructionsVideoActivity;
import com.selrezo.partner.app.AppController;
import com.selrezo.partner.hybridWebView.ClaimAuctionWebActivity;
import com.selrezo.partner.hybridWebView.ClaimCleaningWebActivity;
import com.selrezo.partner.hybridWebView.IntercityBiddingWebActivity;
import com.selrezo.partner.hybridWebView.LeadDetailsWebActivity;
import com.selrezo.partner.receivers.NotificationActionForReceiver;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlaramBroadcast extends BroadcastReceiver {
    /**
     * Used as the prefix of the exceptions logged when no partner id is available.
     */
    public final String className = AlaramBroadcast.class.getName();
    /**
     * Uses the platform pattern format of a delay, then alternating on and off durations in
     * milliseconds: a one-second wait, two one-second buzzes and a trailing one-second pause. From
     * Android O on, vibration follows the channel rather than this array.
     */
    public static final long[] vibratePattern = new long[]{1000, 1000, 1000, 1000, 1000};
    /**
     * Shared by all three paths and reassigned in each, so after a call it holds the builder of
     * the last notification built.
     */
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    /**
     * Wall-clock deadline in milliseconds taken from currentTimeInFuture. It defaults to 0 when
     * the key is absent, and then the repeat check fails because the current time is past it.
     */
    public long expiryTime;
    public String deepLink, templateType, templatePayload;
    /**
     * Repeat window in minutes. Both 0 and a missing key select the deep-link defaults of 20 or 60
     * minutes.
     */
    public int repeatLimit;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an nData bundle are ignored. nId defaults to 0 and serves as the
        // notify id and PendingIntent request code in the two offer branches, the preference key
        // below, and the request code of the alarm to cancel.
        if (intent != null && intent.hasExtra("nData")) {
            Bundle bundle = intent.getBundleExtra("nData");
            int nId = intent.getIntExtra("nId", 0);

            expiryTime = bundle.getLong("currentTimeInFuture", 0);
            // Chooses the branch that builds the notification and, when repeatLimit is 0, the
            // length of the repeat window.
            deepLink = bundle.getString("deepLink");

            templateType = bundle.getString("templateType");
            // Raw JSON text, parsed only when neither offer deep link matches and a template type
            // is present.
            templatePayload = bundle.getString("templatePayload");

            repeatLimit = bundle.getInt("repeatLimit");

            boolean isRepeatAble;
            String displayTimeKey = nId + "";
            // Reads the display time stored under the id's decimal string, or 0 when absent. It is
            // subtracted from SystemClock.elapsedRealtime, so whatever stores it must use that
            // clock. A missing value makes the gap equal the time since boot.
            long notificationDisplayTime = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getLong(displayTimeKey, 0);
            if (repeatLimit != 0) {
                // Example: repeatLimit 5 gives 5 × 60 × 1000 = 300,000 ms. A stored time of
                // 1,000,000 with elapsedRealtime at 1,200,000 gives a gap of 200,000, inside the
                // window, so the notification repeats if the wall clock has not passed expiryTime.
                // Widening to long before multiplying keeps large limits from overflowing int.
                isRepeatAble = Math.abs(SystemClock.elapsedRealtime() - notificationDisplayTime) < ((long) repeatLimit * 60 * 1000) && System.currentTimeMillis() <= expiryTime;
            } else {
                // This deep-link test is case-sensitive, unlike the branch tests below.
                if ("EXCLUSIVE_CLEANING_OFFER".equals(deepLink)) {
                    isRepeatAble = Math.abs(SystemClock.elapsedRealtime() - notificationDisplayTime) < (20 * 60 * 1000) // 20 minutes
                            && System.currentTimeMillis() <= expiryTime;
                } else {
                    isRepeatAble = Math.abs(SystemClock.elapsedRealtime() - notificationDisplayTime) < (60 * 60 * 1000) // 60 minutes
                            && System.currentTimeMillis() <= expiryTime;
                }
            }

            // Only the three branches below post anything. A deep link and template type that
            // match none of them post nothing, and the alarm stays registered.
            if (isRepeatAble) {

                if ("PACKERS_MOVERS_OFFERS".equalsIgnoreCase(deepLink)) {

                    String title = bundle.getString("title"); // heading
                    String expandedMsg = bundle.getString("expandedMessage"); // sub heading

                    String movingDate = bundle.getString("serviceDate");
                    String timeSlot = bundle.getString("serviceSlot");

                    String amount = bundle.getString("amount");
                    String pickupAddress = bundle.getString("streetAddress");
                    String dropAddress = bundle.getString("locality");
                    String serviceType = bundle.getString("services");
                    String expiresAt = bundle.getString("expiresAt");

                    String leadType = bundle.getString("leadType");
                    // Joins street address and locality with one space and drops whichever is
                    // null. Example: "12 Park Rd" with no locality gives "12 Park Rd " with a
                    // trailing space. Both missing give an empty string, which leaves tvAddress
                    // untouched.
                    String address = (pickupAddress == null ? "" : pickupAddress + " ") + (dropAddress == null ? "" : dropAddress);
                    String firebaseKey = bundle.getString("firebaseKey");

                    String fromAddress = bundle.getString("fromAddress");
                    String toAddress = bundle.getString("toAddress");
                    String vehicleType = bundle.getString("vehicleType");
                    String bhkType = bundle.getString("bhkType");
                    String relocationType = bundle.getString("relocationType");
                    String addOn = bundle.getString("addOn");

                    // Without a partner id nothing is posted. The case is only logged, and the
                    // alarm stays registered for the next broadcast.
                    if (PrefsHelper.INSTANCE.getPartnerId() == null
                    ) {
                        AppLogger.logException(new Exception(this.className + " userId is null for :  " + title));
                    } else {

                        long convertedNumber;
                        // Sanity check before convert from milliseconds
                        try {
                            // Long.parseLong throws NumberFormatException for null as well, so a
                            // missing expiresAt also falls back to 20.
                            convertedNumber = Long.parseLong(expiresAt);
                        } catch (NumberFormatException e) {
                            convertedNumber = 20;
                            e.printStackTrace();
                        }

                        notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                        RemoteViews bigNotificationView;
                        // This branch is entered only for PACKERS_MOVERS_OFFERS, ignoring case, so
                        // the first test holds and the pnm big layout is used. The small layout is
                        // shared by every lead type.
                        if (deepLink.equalsIgnoreCase("EXCLUSIVE_PACKERS_MOVERS_OFFER") ||
                                deepLink.equalsIgnoreCase("PACKERS_MOVERS_OFFERS")) {
                            bigNotificationView = new RemoteViews(context.getPackageName(), R.layout.exclusive_notification_big_layout_pnm);
                        } else {
                            bigNotificationView = new RemoteViews(context.getPackageName(), R.layout.exclusive_notification_big_layout);
                        }
                        RemoteViews smallNotificationView = new RemoteViews(context.getPackageName(), R.layout.exclusive_notification_small_layout);
                        // This test is case-sensitive, so the "New Job Alert!" titles and the
                        // small view's services text appear only when the deep link has exactly
                        // this spelling.
                        if ("PACKERS_MOVERS_OFFERS".equals(deepLink)) {
                            bigNotificationView.setTextViewText(R.id.tvJobTitle, "New Job Alert!");
                            smallNotificationView.setTextViewText(R.id.tvTitle, "New Job Alert!");
                            smallNotificationView.setTextViewText(R.id.tvCleaningJobDes, serviceType);
                        }

                        // Replaces the bundle's expiry with the parsed expiresAt value before the
                        // bundle is attached to the tap, stack and button intents.
                        bundle.putLong("currentTimeInFuture", convertedNumber);

                        // Determine the correct activity based on the deep link and relocation type
                        Intent notificationIntent;
                        // In this branch the deep-link test already holds, so
                        // ClaimAuctionWebActivity is the activity chosen.
                        if ("PACKERS_MOVERS_OFFERS".equalsIgnoreCase(deepLink) ||
                                "Movers Only".equalsIgnoreCase(relocationType) ||
                                "Intra City".equalsIgnoreCase(relocationType)) {
                            notificationIntent = new Intent(AppController.instance.getApplicationContext(), ClaimAuctionWebActivity.class);
                        } else {
                            notificationIntent = new Intent(AppController.instance.getApplicationContext(), ExclusiveApprovalNotificationActivity.class);
                        }
                        // A data URI built from the current millisecond makes each intent distinct
                        // under Intent.filterEquals. As a result, getActivity with request code 0
                        // returns a new PendingIntent each time and does not overwrite the extras
                        // behind an earlier notification.
                        notificationIntent.setData(Uri.parse("content://" + Calendar.getInstance().getTimeInMillis()));

                        notificationIntent.putExtra("bundle", bundle);
                        // NEW_TASK is required because this intent is also passed to startActivity
                        // from a receiver context further down. CLEAR_TASK, which works only
                        // together with NEW_TASK, clears the activity's existing task before it
                        // starts.
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        PendingIntent contentIntent;
                        // From Android S a PendingIntent must declare its mutability, so
                        // FLAG_MUTABLE is added there. Every PendingIntent in this class uses the
                        // same version split.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        } else {
                            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        // Channel 100014 is the exclusive-offer channel. The compat builder
                        // already carries it from its constructor, so the later setChannelId call
                        // sets the same value.
                        notificationBuilder = createNotificationBuilder("100014", context);
                        notificationBuilder.setCustomContentView(smallNotificationView);
                        notificationBuilder.setCustomBigContentView(bigNotificationView);
                        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        notificationBuilder.setContentIntent(contentIntent);


                        if (!TextUtils.isEmpty(firebaseKey)) {
                            bundle.putString("firebaseKey", firebaseKey);
                        }

                        notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        // The channel is created only when missing, because an app cannot change
                        // an existing channel's sound or importance. A null sound leaves the raw
                        // resource played below through RingtoneManager as the only sound. The
                        // name "EXCLUSIVE" is what the system settings show.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                && context.getSystemService(NotificationManager.class).getNotificationChannel("100014") == null) {
                            final NotificationChannel notificationChannel = new NotificationChannel("100014",
                                    "EXCLUSIVE", NotificationManager.IMPORTANCE_HIGH);
                            notificationChannel.enableLights(true);
                            notificationChannel.setLightColor(Color.RED);
                            notificationChannel.enableVibration(true);
                            notificationChannel.setSound(null, null);

                            notificationBuilder.setChannelId("100014");

                            notificationManager.createNotificationChannel(notificationChannel);
                        }

                        if (notificationManager != null) {
                            try {
                                // Picks the sound: fanout by default, exclusive for cleaning
                                // leads, and the deep link overriding both. In this branch a
                                // present leadType ends with pnm_offer_fanout. A null leadType
                                // throws inside this try, so the catch skips only the sound and
                                // the notify below still runs.
                                String soundUri = "/raw/fanout";
                                if (leadType.equals("HS_CLEANING_LEAD")) {
                                    soundUri = "/raw/exclusive";
                                }
                                // check deepLink
                                if (deepLink.equalsIgnoreCase("EXCLUSIVE_PACKERS_MOVERS_OFFER")) {
                                    soundUri = "/raw/pnm_offer_exclusive";
                                } else if (deepLink.equalsIgnoreCase("PACKERS_MOVERS_OFFERS")) {
                                    soundUri = "/raw/pnm_offer_fanout";
                                }

                                // Builds an android.resource URI from the package name and the raw
                                // resource path chosen above.
                                Uri notification = Uri.parse("android.resource://" + AppController.instance.getApplicationContext().getPackageName() + soundUri);
                                RingtoneManager.getRingtone
                                        (context, notification).play();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // First post, made before the date, address, price and buttons are
                            // filled in. The notify at the end of this branch reuses nId and
                            // replaces it with the completed views.
                            notificationManager.notify(nId, notificationBuilder.build());
                        }

                        String[] shortDate = new String[]{};


                        // serviceDate is read as a millisecond count. The formatted result is used
                        // with index 0 as the date and index 1 as the time, and the current
                        // calendar year is appended to the date.
                        if (!TextUtils.isEmpty(bundle.getString("serviceDate"))) {
                            long time = Long.parseLong(bundle.getString("serviceDate"));
                            shortDate = AppUtils.INSTANCE.formatShortDateTime(time);
                        }

                        if (shortDate.length > 0) {
                            String date = shortDate[0] + " " + Calendar
                                    .getInstance().get(Calendar.YEAR);
                            String time = shortDate[1];
                            bigNotificationView.setTextViewText(R.id.tvdate, date);
                            bigNotificationView.setTextViewText(R.id.tvTime, time);
                        }

                        // fromAddress below overrides the address when present.
                        if (!TextUtils.isEmpty(address)) {
                            bigNotificationView.setTextViewText(R.id.tvAddress, "" + address);
                        }

                        // toAddress fills the second address row. The add-on handling below can
                        // replace that text.
                        if (!TextUtils.isEmpty(fromAddress)) {
                            bigNotificationView.setTextViewText(R.id.tvAddress, "" + fromAddress);
                        }

                        if (!TextUtils.isEmpty(toAddress)) {
                            bigNotificationView.setTextViewText(R.id.tvAddress1, "" + toAddress);
                        }

                        // For intra-city and movers-only jobs the second address row shows add-ons
                        // instead. With no addOn the whole llAddress1 row is hidden. Otherwise the
                        // tvTo label becomes "Add On" with an icon, and the add-on text replaces
                        // any toAddress written above.
                        if ("Intra City".equalsIgnoreCase(relocationType) || "Movers Only".equalsIgnoreCase(relocationType)) {
                            if (TextUtils.isEmpty(addOn)) {
                                bigNotificationView.setViewVisibility(R.id.llAddress1, View.GONE);
                            } else {
                                bigNotificationView.setTextViewText(R.id.tvTo, "Add On");
                                bigNotificationView.setTextViewText(R.id.tvAddress1, "" + addOn);
                                bigNotificationView.setTextViewCompoundDrawables(R.id.tvTo, R.drawable.ic_add_circle_outline_red, 0, 0, 0);
                            }
                        }

                        // Maps the lead type code to a heading, with "New Job" for unknown codes.
                        // The CLEANING_OFFERS branch carries the same table, so a new lead type
                        // has to be added to both.
                        if (!TextUtils.isEmpty(leadType)) {
                            String leadTypeDescription = "";
                            switch (leadType) {
                                case "HS_CLEANING_LEAD":
                                    leadTypeDescription = "New Cleaning Job";
                                    break;
                                case "HS_PLUMBING_LEAD":
                                    leadTypeDescription = "New Plumbing Job";
                                    break;
                                case "HS_ELECTRICIAN_LEAD":
                                    leadTypeDescription = "New Electrician Job";
                                    break;
                                case "HS_PAINTING_LEAD":
                                    leadTypeDescription = "New Painting Job";
                                    break;
                                case "HS_CARPENTRY_LEAD":
                                    leadTypeDescription = "New Carpentry Job";
                                    break;
                                case "HS_SANITIZATION_LEAD":
                                    leadTypeDescription = "New Sanitization Job";
                                    break;
                                case "HOME_STORE_LEAD":
                                    leadTypeDescription = "New Packers & Movers Job";
                                    break;
                                case "HS_RENOVATION_LEAD":
                                    leadTypeDescription = "New Renovation Job";
                                    break;
                                case "HS_PESTCONTROL_LEAD":
                                    leadTypeDescription = "New Pest Control Job";
                                    break;
                                case "HS_SERVICEREPAIR_LEAD":
                                    leadTypeDescription = "New Service Repair Job";
                                    break;
                                case "HS_INTERIOR_LEAD":
                                    leadTypeDescription = "New Interior Job";
                                    break;
                                case "HS_LEGALDOCUMENT_LEAD":
                                    leadTypeDescription = "New Legal Document Job";
                                    break;
                                case "HS_SALESDOCUMENT_LEAD":
                                    leadTypeDescription = "New Sales Document Job";
                                    break;
                                default:
                                    leadTypeDescription = "New Job";
                                    break;
                            }
                            bigNotificationView.setTextViewText(R.id.tvCleaningJob, "" + leadTypeDescription);
                        }

                        // This test holds throughout this branch. The slot text therefore replaces
                        // the time derived from serviceDate, and the price replaces the lead-type
                        // heading. Example: amount "4500" shows as "Amount: 4500 INR".
                        if (deepLink.equalsIgnoreCase("EXCLUSIVE_PACKERS_MOVERS_OFFER") || deepLink.equalsIgnoreCase("PACKERS_MOVERS_OFFERS")) {
                            bigNotificationView.setTextViewText(R.id.tvTime, timeSlot);
                            bigNotificationView.setTextViewText(R.id.tvCleaningJob, "Amount: " + amount + " INR");

                        }

                        // The description slot is written in order: services when a service date
                        // exists, then vehicleType, then bhkType. The last non-empty one wins, so
                        // bhkType takes precedence. Only services reaches the small view.
                        if (!TextUtils.isEmpty(movingDate)) {
                            bigNotificationView.setTextViewText(R.id.tvCleaningJobDes, "" + serviceType);
                        }

                        if (!TextUtils.isEmpty(movingDate)) {
                            smallNotificationView.setTextViewText(R.id.tvCleaningJobDes, "" + serviceType);
                        }

                        if (!TextUtils.isEmpty(vehicleType)) {
                            bigNotificationView.setTextViewText(R.id.tvCleaningJobDes, "" + vehicleType);
                        }

                        if (!TextUtils.isEmpty(bhkType)) {
                            bigNotificationView.setTextViewText(R.id.tvCleaningJobDes, "" + bhkType);
                        }

                        // Formats the parsed expiry and shows only the time part at index 1. When
                        // expiresAt was not a number, the fallback value 20 is formatted instead.
                        String[] shortLeadExpireDate = AppUtils.INSTANCE.formatShortDateTime(convertedNumber);

                        if (shortLeadExpireDate.length > 1) {
                            String expireTime = "" + shortLeadExpireDate[1];
                            bigNotificationView.setTextViewText(R.id.tvOfferExpire, expireTime);
                        }


                        // Set on the bundle before the accept and deny intents take it.
                        bundle.putBoolean("isFrom", true);

                        // Both buttons broadcast to NotificationActionForReceiver with request
                        // code nId. Their actions "deny" and "allow" differ under
                        // Intent.filterEquals, so the two PendingIntents stay separate instead of
                        // the second overwriting the first.
                        Intent rejectIntent = new Intent(context, NotificationActionForReceiver.class);
                        rejectIntent.setAction("deny");
                        rejectIntent.putExtra("bundle", bundle);

                        PendingIntent pendingIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pendingIntent = PendingIntent.getBroadcast(context, nId, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(context, nId, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        // btnRejectt and btnAcceptt are the button ids in the exclusive layouts.
                        // The cleaning layouts use different ids.
                        bigNotificationView.setOnClickPendingIntent(R.id.btnRejectt, pendingIntent);
                        Intent acceptIntent = new Intent(context, NotificationActionForReceiver.class);

                        acceptIntent.setAction("allow");
                        acceptIntent.putExtra("bundle", bundle);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pendingIntent = PendingIntent.getBroadcast(context, nId, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(context, nId, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        bigNotificationView.setOnClickPendingIntent(R.id.btnAcceptt, pendingIntent);

                        // This branch only runs for PACKERS_MOVERS_OFFERS, so the re-post opens the
                        // offer screen full-screen, as the first post does.
                        if ("PACKERS_MOVERS_OFFERS".equalsIgnoreCase(deepLink)) {
                            // Every version path sets the full-screen intent and also starts the
                            // activity directly. Android Q and later, and N through P, show the
                            // decorated custom views. M and older use a BigTextStyle built from
                            // the title and expanded message instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                notificationBuilder.setFullScreenIntent(contentIntent, true);
                                notificationBuilder.setCustomContentView(smallNotificationView);
                                notificationBuilder.setCustomBigContentView(bigNotificationView);
                                NotificationCompat.Style aBigStyle = new NotificationCompat.DecoratedCustomViewStyle();
                                notificationBuilder.setStyle(aBigStyle);
                                context.startActivity(notificationIntent);
                            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                                style.setBigContentTitle(title);
                                notificationBuilder.setFullScreenIntent(contentIntent, true);
                                style.bigText(expandedMsg);

                                notificationBuilder.setStyle(style);
                                context.startActivity(notificationIntent);
                            } else {
                                notificationBuilder.setCustomContentView(smallNotificationView);
                                notificationBuilder.setCustomBigContentView(bigNotificationView);
                                NotificationCompat.Style aBigStyle = new NotificationCompat.DecoratedCustomViewStyle();
                                notificationBuilder.setStyle(aBigStyle);
                                notificationBuilder.setFullScreenIntent(contentIntent, true);
                                context.startActivity(notificationIntent);
                            }

                            // Create TaskStackBuilder with intent as a back stack
                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                            // The content intent set earlier is replaced by a TaskStackBuilder
                            // PendingIntent keyed by nId. FLAG_CANCEL_CURRENT drops any earlier
                            // one under the same key, so the newest bundle is delivered.
                            stackBuilder.addNextIntent(notificationIntent);
                            PendingIntent resultPendingIntent;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                resultPendingIntent = stackBuilder.getPendingIntent(nId, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                            } else {
                                resultPendingIntent = stackBuilder.getPendingIntent(nId, PendingIntent.FLAG_CANCEL_CURRENT);
                            }
                            notificationBuilder.setContentIntent(resultPendingIntent);
                        }

                        // Second post under the same nId. It replaces the early one with the
                        // filled views, buttons and full-screen intent.
                        Notification notification = notificationBuilder.build();
                        notificationManager.notify(nId, notification);
                    }
                } else if ("CLEANING_OFFERS".equalsIgnoreCase(deepLink)) {


                    // Cleaning fan-out offer: follows the same sequence as the branch above, with
                    // its own layouts, channel 100017, the fanout sound and no full-screen launch.
                    String title = bundle.getString("title");
                    String movingDate = bundle.getString("serviceDate");
                    String pickupAddress = bundle.getString("streetAddress");
                    String dropAddress = bundle.getString("locality");
                    String serviceType = bundle.getString("services");
                    String leadType = bundle.getString("leadType");
                    String address = (pickupAddress == null ? "" : pickupAddress + " ") + (dropAddress == null ? "" : dropAddress);
                    if (PrefsHelper.INSTANCE.getPartnerId() == null
                    ) {
                        AppLogger.logException(new Exception(this.className + " userId is null for :  " + title));
                    } else {


                        // ACTION_MAIN and CATEGORY_LAUNCHER become part of the intent match.
                        // putExtras adds the bundle's entries as top-level extras, not under a
                        // "bundle" key as the other branches do, so the receiving screen reads
                        // them directly.
                        Intent claimCleaningIntent = new Intent(context, ClaimCleaningWebActivity.class);
                        claimCleaningIntent.setAction(Intent.ACTION_MAIN);
                        claimCleaningIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        claimCleaningIntent.putExtras(bundle);


                        PendingIntent mainPendingIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            // Request code nId keeps this content intent apart from other
                            // notifications' intents, because the intent itself carries no
                            // per-notification data URI.
                            mainPendingIntent = PendingIntent.getActivity(context, nId, claimCleaningIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        } else {
                            mainPendingIntent = PendingIntent.getActivity(context, nId, claimCleaningIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        // The fanout layouts name their buttons btnRejecttt and btnAccepttt, with
                        // one more letter than the exclusive ones.
                        RemoteViews bigNotificationView = new RemoteViews(context.getPackageName(), R.layout.fanout_notification_big_layout);
                        RemoteViews smallNotificationView = new RemoteViews(context.getPackageName(), R.layout.fanout_notification_small_layout);

                        notificationBuilder = createNotificationBuilder("100017", context);
                        notificationBuilder.setCustomContentView(smallNotificationView);
                        notificationBuilder.setCustomBigContentView(bigNotificationView);
                        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        notificationBuilder.setContentIntent(mainPendingIntent);

                        notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                && context.getSystemService(NotificationManager.class).getNotificationChannel("100017") == null) {
                            // Silent channel, like the exclusive one, so only the fanout resource
                            // played below is heard. The name "FANOUT" is what the system settings
                            // show.
                            final NotificationChannel notificationChannel = new NotificationChannel("100017",
                                    "FANOUT", NotificationManager.IMPORTANCE_HIGH);
                            notificationChannel.enableLights(true);
                            notificationChannel.setLightColor(Color.RED);
                            notificationChannel.enableVibration(true);
                            notificationChannel.setSound(null, null);

                            notificationBuilder.setChannelId("100017");

                            notificationManager.createNotificationChannel(notificationChannel);
                        }

                        if (notificationManager != null) {
                            try {
                                // The sound is fixed here, whatever the lead type. Any exception
                                // while resolving or playing it is caught, and the notify below
                                // still runs.
                                Uri notification = Uri.parse("android.resource://" + AppController.instance.getApplicationContext().getPackageName() + "/raw/fanout");
                                RingtoneManager.getRingtone
                                        (context, notification).play();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // First post, made before the date, address and buttons are set. The
                            // final notify reuses nId and replaces it.
                            notificationManager.notify(nId, notificationBuilder.build());
                        }


                        // A missing or non-numeric serviceDate leaves the date and time empty.
                        String[] shortDate = new String[]{};
                        try {
                            long time = Long.parseLong(bundle.getString("serviceDate"));
                            shortDate = AppUtils.INSTANCE.formatShortDateTime(time);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if (shortDate.length > 0) {
                            String date = shortDate[0] + " " + Calendar
                                    .getInstance().get(Calendar.YEAR);
                            String time2 = shortDate[1];
                            bigNotificationView.setTextViewText(R.id.tvdate, date);
                            bigNotificationView.setTextViewText(R.id.tvTime, time2);
                        }
                        // Uses the same address join as the packers branch. There is no from/to
                        // override here.
                        if (!TextUtils.isEmpty(address)) {
                            bigNotificationView.setTextViewText(R.id.tvAddress, "" + address);
                        }

                        if (!TextUtils.isEmpty(leadType)) {
                            String leadTypeDescription = "";
                            switch (leadType) {
                                case "HS_CLEANING_LEAD":
                                    leadTypeDescription = "New Cleaning Job";
                                    break;
                                case "HS_PLUMBING_LEAD":
                                    leadTypeDescription = "New Plumbing Job";
                                    break;
                                case "HS_ELECTRICIAN_LEAD":
                                    leadTypeDescription = "New Electrician Job";
                                    break;
                                case "HS_PAINTING_LEAD":
                                    leadTypeDescription = "New Painting Job";
                                    break;
                                case "HS_CARPENTRY_LEAD":
                                    leadTypeDescription = "New Carpentry Job";
                                    break;
                                case "HS_SANITIZATION_LEAD":
                                    leadTypeDescription = "New Sanitization Job";
                                    break;
                                case "HOME_STORE_LEAD":
                                    leadTypeDescription = "New Packers & Movers Job";
                                    break;
                                case "HS_RENOVATION_LEAD":
                                    leadTypeDescription = "New Renovation Job";
                                    break;
                                case "HS_PESTCONTROL_LEAD":
                                    leadTypeDescription = "New Pest Control Job";
                                    break;
                                case "HS_SERVICEREPAIR_LEAD":
                                    leadTypeDescription = "New Service Repair Job";
                                    break;
                                case "HS_INTERIOR_LEAD":
                                    leadTypeDescription = "New Interior Job";
                                    break;
                                case "HS_LEGALDOCUMENT_LEAD":
                                    leadTypeDescription = "New Legal Document Job";
                                    break;
                                case "HS_SALESDOCUMENT_LEAD":
                                    leadTypeDescription = "New Sales Document Job";
                                    break;
                                default:
                                    leadTypeDescription = "New Job";
                                    break;
                            }

                            bigNotificationView.setTextViewText(R.id.tvCleaningJob, "" + leadTypeDescription);

                        }

                        // Service text is shown only when a service date exists, in both the big
                        // and small views.
                        if (!TextUtils.isEmpty(movingDate)) {
                            bigNotificationView.setTextViewText(R.id.tvCleaningJobDes, "" + serviceType);
                        }

                        if (!TextUtils.isEmpty(movingDate)) {
                            smallNotificationView.setTextViewText(R.id.tvCleaningJobDes, "" + serviceType);
                        }

                        // Stores nId in the bundle before the button intents take it, so the id
                        // travels with the accept and deny broadcasts.
                        bundle.putInt("notificationId", nId);
                        Intent rejectIntent = new Intent(context, NotificationActionForReceiver.class);
                        rejectIntent.setAction("deny");
                        rejectIntent.putExtra("bundle", bundle);

                        PendingIntent pendingIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pendingIntent = PendingIntent.getBroadcast(context, nId, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(context, nId, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        bigNotificationView.setOnClickPendingIntent(R.id.btnRejecttt, pendingIntent);
                        Intent acceptIntent = new Intent(context, NotificationActionForReceiver.class);

                        acceptIntent.setAction("allow");
                        acceptIntent.putExtra("bundle", bundle);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pendingIntent = PendingIntent.getBroadcast(context, nId, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(context, nId, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        bigNotificationView.setOnClickPendingIntent(R.id.btnAccepttt, pendingIntent);

                        // Create TaskStackBuilder with intent as a back stack
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        // As in the packers branch, the stack PendingIntent with
                        // FLAG_CANCEL_CURRENT replaces mainPendingIntent as the tap target before
                        // the final post.
                        stackBuilder.addNextIntent(claimCleaningIntent);
                        PendingIntent resultPendingIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            resultPendingIntent = stackBuilder.getPendingIntent(nId, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                        } else {
                            resultPendingIntent = stackBuilder.getPendingIntent(nId, PendingIntent.FLAG_CANCEL_CURRENT);
                        }
                        notificationBuilder.setContentIntent(resultPendingIntent);


                        Notification notification = notificationBuilder.build();
                        // Replaces the first post under the same nId with the filled views and
                        // wired buttons.
                        notificationManager.notify(nId, notification);
                    }
                } else if (!TextUtils.isEmpty(templateType)) {
                    try {
                        // A malformed or null payload makes the constructor throw. The catch below
                        // handles that together with every failure raised in
                        // buildTemplateNotification.
                        JSONObject payload = new JSONObject(templatePayload);
                        buildTemplateNotification(payload, deepLink, bundle, context);
                    } catch (Exception e) {
                        // A template that cannot be built again is skipped.
                        AppLogger.logException(e);
                    }
                }
                // Printed whenever the repeat check passes, whether or not a branch posted
                // anything.
                System.out.println("dcba1234 Notification triggered with id " + nId);
            } else {
                // Outside the repeat window or past expiry: stop the repeating alarm
                Intent cancelIntent = new Intent(context, AlaramBroadcast.class);
                // Cancellation matches a PendingIntent by request code and Intent.filterEquals,
                // which ignores extras. This bare intent for this class under nId therefore finds
                // the alarm's PendingIntent, provided that one was made without action, data or
                // categories.
                PendingIntent broadcast;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    broadcast = PendingIntent.getBroadcast(context, nId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                } else {
                    broadcast = PendingIntent.getBroadcast(context, nId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(broadcast);
                // Cancelling the PendingIntent itself as well means nothing can fire through it
                // again, even if it is still held elsewhere.
                broadcast.cancel();
            }
        }

    }

    public final NotificationCompat.Builder createNotificationBuilder(String channelId, Context context) {
        // The channel id passed to the compat builder takes effect from Android O on. Earlier
        // releases rely on the priority, lights and vibration set here.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher));
        // DecoratedCustomViewStyle wraps the callers' custom layouts in the standard notification
        // frame with icon and header. The packers path swaps in BigTextStyle on older releases.
        NotificationCompat.Style aBigStyle = new NotificationCompat.DecoratedCustomViewStyle();
        builder.setStyle(aBigStyle);
        // Auto-cancel removes the notification when its content intent is tapped.
        builder.setAutoCancel(true);
        builder.setVibrate(vibratePattern);
        // Red light blinking 3000 ms on and 3000 ms off. From Android O on, the channel's light
        // settings apply instead.
        builder.setLights(Color.RED, 3000,
                3000);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        return builder;
    }

    /**
     * Set htmlContent according to Build Version
     */
    public final void setHtmlText(RemoteViews view, int viewId, String text) {
        // Android N added the overload with flags. FROM_HTML_MODE_COMPACT separates block elements
        // with single line breaks. Older releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setTextViewText(viewId, Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            view.setTextViewText(viewId, Html.fromHtml(text));
        }
    }

    /**
     * Renders a server-described notification from params: heading and subheading, ten styled text
     * slots, two buttons wired to deny and allow, a background color, a sound and a tap target
     * chosen from redirectTo. It posts under a fresh id of its own rather than the alarm's nId.
     * Any exception, whether from JSON access, color parsing or missing button data, propagates to
     * onReceive.
     */
    public final void buildTemplateNotification(JSONObject params, String deepLink, Bundle bundle, Context context) throws Exception {
// Initialize all the components
        int notificationId;


        // The optX calls give null for a missing array and "" for a missing string.
        JSONArray redirectTo = params.optJSONArray("redirectTo");
        JSONArray textList = params.optJSONArray("textList");
        JSONArray buttonList = params.optJSONArray("buttonList");

        String heading = params.optString("heading");
        String subHeading = params.optString("subHeading");
        JSONObject otherParams = params.optJSONObject("otherParams");
        JSONArray gaEventList = params.optJSONArray("gaEventList");
        String backgroundColor = params.optString("backgroundColor");

        // GA events are tracked first, so they fire even when the partner check below ends the
        // method.
        if (gaEventList != null) {
            for (int i = 0; i < gaEventList.length(); i++) {
                String eventName = gaEventList.getString(i);
                AppUtils.INSTANCE.trackHsEvent(eventName);
            }
        }

        String leadId = "";

        if (otherParams.has("leadId"))
            leadId = otherParams.getString("leadId");

        long time = new Date().getTime();
        AppLogger.logDebug("generated notification ID " + time);
        // The cast keeps the low 32 bits of the millisecond clock, so the id may be negative and
        // differs between calls except within the same millisecond. Example: 4,294,967,297 ms
        // casts to 1. Each template notification therefore sits beside earlier ones instead of
        // replacing them.
        notificationId = (int) time;

        // Unlike the optString reads above, getString throws JSONException when heading or
        // subHeading is missing, so both keys are required.
        heading = params.getString("heading");
        subHeading = params.getString("subHeading");
        String expiresAt = bundle.getString("expiresAt");

        long convertedNumber;

        // Sanity check before convert from milliseconds
        try {
            convertedNumber = Long.parseLong(expiresAt);
        } catch (NumberFormatException e) {
            convertedNumber = 20;
            e.printStackTrace();
        }
        // As in the packers path, the parsed expiresAt (20 on failure) replaces the bundle's
        // expiry before the bundle goes into any intent.
        bundle.putLong("currentTimeInFuture", convertedNumber);
        bundle.putInt("templateType", 4); // explicit type


        // A missing partner id stops the method here, after the GA events and before anything is
        // shown.
        if (PrefsHelper.INSTANCE.getPartnerId() == null
        ) {
            AppLogger.logException(new Exception(this.className + " userId is null for :  " + heading));
            return;
        }

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews bigNotificationView, smallNotificationView;


        // Template notifications always use the type 5 layouts, whatever templateType held.
        bigNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_type_5_large);
        smallNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_type_5_small);
        // The fresh id is stored in the bundle before the bundle is attached to the tap and button
        // intents.
        bundle.putInt("notificationId", notificationId);
        Intent approveNotificationIntent;

        // set backgroundColor for layout
        if (!backgroundColor.isEmpty()) {
            // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
            // IllegalArgumentException otherwise, which aborts the whole notification. The big
            // view colors its top block and the small view its title.
            bigNotificationView.setInt(R.id.llTop, "setBackgroundColor", Color.parseColor(backgroundColor));
            smallNotificationView.setInt(R.id.tv_job_title, "setBackgroundColor", Color.parseColor(backgroundColor));
        }
        if (redirectTo != null) {
            // Only the first redirectTo entry counts, matched ignoring case. optString(0) gives ""
            // for an empty array, which, like any unknown name, falls through to MainActivity.
            String redirect = redirectTo.optString(0);

            if (redirect.equalsIgnoreCase("ClaimAuction")) {
                approveNotificationIntent = new Intent(context, ClaimAuctionWebActivity.class);
            } else if (redirect.equalsIgnoreCase("ClaimCleaning")) {
                approveNotificationIntent = new Intent(context, ClaimCleaningWebActivity.class);
            } else if (redirect.equalsIgnoreCase("ExclusiveApproval")) {
                approveNotificationIntent = new Intent(context, ExclusiveApprovalNotificationActivity.class);
            } else if (redirect.equalsIgnoreCase("IntercityBidding")) {
                approveNotificationIntent = new Intent(context, IntercityBiddingWebActivity.class);
            } else if (redirect.equalsIgnoreCase("LeadDetails")) {
                approveNotificationIntent = new Intent(context, LeadDetailsWebActivity.class);
            } else if (redirect.equalsIgnoreCase("MainActivity")) {
                approveNotificationIntent = new Intent(context, MainActivity.class);

            } else if (redirect.equalsIgnoreCase("PartnerInstructionsVideo")) {
                approveNotificationIntent = new Intent(context, PartnerInstructionsVideoActivity.class);
            } else if (redirect.equalsIgnoreCase("PartnerInstructions")) {
                approveNotificationIntent = new Intent(context, PartnerInstructionsActivity.class);
            } else if (redirect.equalsIgnoreCase("ApprovalNotification")) {
                approveNotificationIntent = new Intent(context, ApprovalNotificationActivity.class);
            } else {
                approveNotificationIntent = new Intent(context, MainActivity.class);
            }
        } else {
            approveNotificationIntent = new Intent(context, MainActivity.class);
        }

        // The deep link is passed both as its own extra and inside the bundle extra, so the opened
        // screen can read either.
        approveNotificationIntent.putExtra("deepLink", deepLink);
        approveNotificationIntent.setAction(Intent.ACTION_MAIN);
        approveNotificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // The millisecond data URI makes the intent unique under filterEquals. Request code 0
        // below therefore does not overwrite the tap intent of an earlier template notification.
        approveNotificationIntent.setData(Uri.parse("content://" + Calendar.getInstance().getTimeInMillis()));
        approveNotificationIntent.putExtra("bundle", bundle);

        approveNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Heading and subheading accept HTML markup in both views.
        setHtmlText(smallNotificationView, R.id.tv_job_title, heading);
        setHtmlText(smallNotificationView, R.id.tv_job_description, subHeading);
        setHtmlText(bigNotificationView, R.id.tvHeading, heading);
        setHtmlText(bigNotificationView, R.id.tvSubheading, subHeading);


        // textList is read as ten fixed slots, index 0 to 9, each an object with text and
        // colorCode. The list must hold all ten, because optJSONObject returns null for a missing
        // index and the call chained onto it then throws. An empty text hides its slot, and a
        // non-empty text needs a valid colorCode.
        if (textList != null) {
            if (textList.optJSONObject(0).optString("text").isEmpty()) {
                bigNotificationView.setViewVisibility(R.id.tv_0, View.GONE);
            } else {
                setHtmlText(bigNotificationView, R.id.tv_0, textList.optJSONObject(0).optString("text"));
                bigNotificationView.setTextColor(R.id.tv_0, Color.parseColor(textList.optJSONObject(0).optString("colorCode")));
            }
            if (textList.optJSONObject(1).optString("text").isEmpty()) {
                bigNotificationView.setViewVisibility(R.id.tv_1_title, View.GONE);
            } else {
                setHtmlText(bigNotificationView, R.id.tv_1_title, textList.optJSONObject(1).optString("text"));
                bigNotificationView.setTextColor(R.id.tv_1_title, Color.parseColor(textList.optJSONObject(1).optString("colorCode")));
            }
            if (textList.optJSONObject(2).optString("text").isEmpty()) {
                bigNotificationView.setViewVisibility(R.id.tv_1_subtitle, View.GONE);
            } else {
                setHtmlText(bigNotificationView, R.id.tv_1_subtitle, textList.optJSONObject(2).optString("text"));
                bigNotificationView.setTextColor(R.id.tv_1_subtitle, Color.parseColor(textList.optJSONObject(2).optString("colorCode")));
            }
            if (textList.optJSONObject(3).optString("text").isEmpty()) {
                bigNotificationView.setViewVisibility(R.id.tv_2_title, View.GONE);
            } else {
                setHtmlText(bigNotificationView, R.id.tv_2_title, textList.optJSONObject(3).optString("text"));
                bigNotificationView.setTextColor(R.id.tv_2_title, Color.parseColor(textList.optJSONObject(3).optString("colorCode")));
            }
            if (textList.optJSONObject(4).optString("text").isEmpty()) {
                bigNotificationView.setViewVisibility(R.id.tv_2_subtitle, View.GONE);
            } else {
                setHtmlText(bigNotificationView, R.id.tv_2_subtitle, textList.optJSONObject(4).optString("text"));
                bigNotificationView.setTextColor(R.id.tv_2_subtitle, Color.parseColor(textList.optJSONObject(4).optString("colorCode")));
            }
            if (textList.optJSONObject(5).optString("text").isEmpty()) {
                bigNotificationView.setViewVisibility(R.id.tv_3_title, View.GONE);
            } else {
                setHtmlText(bigNotificationView, R.id.tv_3_title, textList.optJSONObject(5).optString("text"));
                bigNotificationView.setTextColor(R.id.tv_3_title, Color.parseColor(textList.optJSONObject(5).optString("colorCode")));
            }
            if (textList.optJSONObject(6).optString("text").isEmpty()) {
                bigNotificationView.setViewVisibility(R.id.tv_3_subtitle, View.GONE);
            } else {
                setHtmlText(bigNotificationView, R.id.tv_3_subtitle, textList.optJSONObject(6).optString("text"));
                bigNotificationView.setTextColor(R.id.tv_3_subtitle, Color.parseColor(textList.optJSONObject(6).optString("colorCode")));
            }
            // Slots 7 and 8 share the llAddress1 row. When both are empty the row is hidden;
            // otherwise each empty half is hidden on its own.
            if (textList.optJSONObject(7).optString("text").isEmpty()
                    && textList.optJSONObject(8).optString("text").isEmpty()) {
                bigNotificationView.setViewVisibility(R.id.llAddress1, View.GONE);
            } else {
                if (textList.optJSONObject(7).optString("text").isEmpty()) {
                    bigNotificationView.setViewVisibility(R.id.tv_4_title, View.GONE);
                } else {
                    setHtmlText(bigNotificationView, R.id.tv_4_title, textList.optJSONObject(7).optString("text"));
                    bigNotificationView.setTextColor(R.id.tv_4_title, Color.parseColor(textList.optJSONObject(7).optString("colorCode")));
                }
                if (textList.optJSONObject(8).optString("text").isEmpty()) {
                    bigNotificationView.setViewVisibility(R.id.tv_4_subtitle, View.GONE);
                } else {
                    setHtmlText(bigNotificationView, R.id.tv_4_subtitle, textList.optJSONObject(8).optString("text"));
                    bigNotificationView.setTextColor(R.id.tv_4_subtitle, Color.parseColor(textList.optJSONObject(8).optString("colorCode")));
                }
            }

            if (textList.optJSONObject(9).optString("text").isEmpty()) {
                bigNotificationView.setViewVisibility(R.id.tv_5, View.GONE);
            } else {
                setHtmlText(bigNotificationView, R.id.tv_5, textList.optJSONObject(9).optString("text"));
                bigNotificationView.setTextColor(R.id.tv_5, Color.parseColor(textList.optJSONObject(9).optString("colorCode")));
            }
        }
        // btnOne shows entry 0 and btnTwo entry 1. A button with empty text is hidden. With a
        // single entry, btnTwo keeps its layout default.
        if (buttonList != null && buttonList.length() != 0) {
            if (TextUtils.isEmpty(buttonList.optJSONObject(0).optString("text"))) {
                bigNotificationView.setViewVisibility(R.id.btnOne, View.GONE);
            } else {
                if (buttonList.optJSONObject(0) != null
                        && buttonList.optJSONObject(0).optJSONObject("buttonParams") != null) {
                    // Coordinates are taken only when lat is non-zero, and the "long" key is
                    // stored as lng. When both buttons carry coordinates, the second pair
                    // overwrites the first. Example: lat 12.9 then 13.0 leaves 13.0 in the bundle.
                    if (buttonList.optJSONObject(0).optJSONObject("buttonParams").optDouble("lat", 0) != 0.0) {
                        bundle.putDouble("lat", buttonList.optJSONObject(0).optJSONObject("buttonParams").optDouble("lat"));
                        bundle.putDouble("lng", buttonList.optJSONObject(0).optJSONObject("buttonParams").optDouble("long"));
                    }
                }

                setHtmlText(bigNotificationView, R.id.btnOne, buttonList.optJSONObject(0).optString("text"));
            }


            if (buttonList.length() > 1 && TextUtils.isEmpty(buttonList.optJSONObject(1).optString("text"))) {
                bigNotificationView.setViewVisibility(R.id.btnTwo, View.GONE);
            } else if (buttonList.length() > 1) {
                setHtmlText(bigNotificationView, R.id.btnTwo, buttonList.optJSONObject(1).optString("text"));
                if (buttonList.optJSONObject(1) != null
                        && buttonList.optJSONObject(1).optJSONObject("buttonParams") != null) {
                    if (buttonList.optJSONObject(1).optJSONObject("buttonParams").optDouble("lat", 0) != 0.0) {
                        bundle.putDouble("lat", buttonList.optJSONObject(1).optJSONObject("buttonParams").optDouble("lat"));
                        bundle.putDouble("lng", buttonList.optJSONObject(1).optJSONObject("buttonParams").optDouble("long"));
                    }
                }
            }
        }
        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, 0, approveNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, approveNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Template notifications use channel 10001.
        notificationBuilder = createNotificationBuilder("10001", context);
        notificationBuilder.setCustomContentView(smallNotificationView);
        notificationBuilder.setCustomBigContentView(bigNotificationView);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setContentIntent(contentIntent);

        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Unlike the two offer channels, this one does not set its sound to null, so it keeps the
        // channel's default sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getSystemService(NotificationManager.class).getNotificationChannel("10001") == null) {
            final NotificationChannel notificationChannel = new NotificationChannel("10001",
                    "GENERAL NOTIFICATION CHANNEL", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);

            notificationBuilder.setChannelId("10001");

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        if (notificationManager != null) {
            try {
                Uri notification;
                String soundUri = "/raw/approval_notification";
                // check for sound in payload

                if (params.has("sound") && !params.getString("sound").isEmpty()) {
                    soundUri = "/raw/" + params.getString("sound");
                }

                notification = Uri.parse("android.resource://" + AppController.instance.getApplicationContext().getPackageName() + soundUri);
                RingtoneManager.getRingtone
                        (context, notification).play();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // First post. The final notify below reuses notificationId and replaces it once the
            // buttons and stack intent are set.
            notificationManager.notify(notificationId, notificationBuilder.build());

        }

        // Button 0 is wired to deny and button 1 to allow, and each stores its api endPoint in the
        // bundle. requireNonNull throws when a button has no api object, so a present list needs
        // two such objects for this block to finish.
        if (buttonList != null) {
            Intent rejectIntent = new Intent(context, NotificationActionForReceiver.class);
            String denyApi = Objects.requireNonNull(buttonList.optJSONObject(0).optJSONObject("api")).optString("endPoint");

            rejectIntent.setAction("deny");
            bundle.putString("denyApi", denyApi);
            rejectIntent.putExtra("bundle", bundle);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Both broadcasts share notificationId as request code. Their different actions
                // keep them as two separate PendingIntents.
                pendingIntent = PendingIntent.getBroadcast(context, notificationId, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, notificationId, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            bigNotificationView.setOnClickPendingIntent(R.id.btnOne, pendingIntent);
            Intent acceptIntent = new Intent(context, NotificationActionForReceiver.class);
            String approveApi = Objects.requireNonNull(buttonList.optJSONObject(1).optJSONObject("api")).optString("endPoint");

            acceptIntent.setAction("allow");
            bundle.putString("approveApi", approveApi);
            acceptIntent.putExtra("bundle", bundle);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(context, notificationId, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, notificationId, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            bigNotificationView.setOnClickPendingIntent(R.id.btnTwo, pendingIntent);
        }
        // The stack PendingIntent, created with FLAG_CANCEL_CURRENT under notificationId, replaces
        // contentIntent as the tap target before the final post.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(approveNotificationIntent);
        PendingIntent resultPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        notificationBuilder.setContentIntent(resultPendingIntent);

        Notification notification = notificationBuilder.build();
        // Replaces the first post under the same id with the version whose buttons are wired.
        notificationManager.notify(notificationId, notification);


    }

}
