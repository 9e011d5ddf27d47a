/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a local Android
 * notification, choosing its layout, channel, sound and tap targets from the message data.
 * onMessageReceived copies metadata fields into a Bundle. It then either passes a dynamicPayload
 * to buildNotificationByType, which fills one of six template layouts from JSON, or routes a plain
 * payload to one of the show methods by messageType, title and deepLink. Each path gets a builder
 * from createNotificationBuilder and an id from generateNotificationId, then attaches activity
 * intents and, in most paths, dismiss, deny and allow broadcasts that carry the same Bundle. The
 * notificationBuilder and notificationManager fields are reassigned on every message, and
 * notificationIdMap, saved in preferences as JSON, links firebase keys to posted ids so a later
 * CLEAR_NOTIFICATION message can cancel the matching notification.
 */
package com.selrezo.partner.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.selrezo.partner.notifications.sticky_notifications.StickyNotificationService;
import com.selrezo.partner.receivers.NotificationActionForReceiver;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import app.notification.CountdownTask;
import app.partner.util.AppLogger;
import app.partner.util.AppUtils;
import app.partner.util.PrefsHelper;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds state that every show path overwrites in turn. notificationBuilder, notificationManager
 * and notificationId are replaced on each message, so code that runs after a call has returned,
 * such as the TYPE3 countdown task, must copy what it needs into locals before it is scheduled.
 */
public class NbPartnerFCMService extends FirebaseMessagingService {
    /**
     * Fully qualified class name, used as the prefix of the exception text logged when no partner
     * id is stored.
     */
    public final String className = NbPartnerFCMService.class.getName();
    /**
     * Reassigned from getSystemService by each path before it is used, so its value between
     * messages is whatever the last path stored.
     */
    public NotificationManager notificationManager;
    /**
     * Builder for the notification being assembled. createNotificationBuilder replaces it at the
     * start of each path, so settings from an earlier message never carry over.
     */
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Vibration pattern passed to every builder. The first value is the delay before starting and
     * later values alternate between on and off, so the device waits 1 s, vibrates 1 s, pauses 1
     * s, vibrates 1 s and pauses 1 s. From API 26 the channel's vibration setting applies instead.
     */
    public static final long[] vibratePattern = {1000, 1000, 1000, 1000, 1000};

    /**
     * Maps a firebaseKey from message metadata to the id, as a decimal string, of the exclusive
     * notification posted for it. onMessageReceived reloads it from the pref_key_notifications
     * JSON on every message. showExclusiveNotification adds entries and clearNotificationsByKey
     * removes them, and each of them writes the whole map back.
     */
    public Map<String, String> notificationIdMap = new HashMap<>();
    /**
     * Message id of the latest message. It is kept in a field so the catch in onMessageReceived
     * can report device health for that message after the local variable has gone out of scope.
     */
    public String lastUniqueCode = "";
    /**
     * Id of the notification most recently built by buildNotificationByType. The TYPE3 countdown
     * keeps the one it started with.
     */
    public int notificationId = 0;

    /**
     * Removes the notification posted under this tag and id. Below API 31 it also broadcasts
     * ACTION_CLOSE_SYSTEM_DIALOGS, which collapses the notification shade. From API 31 the
     * platform no longer lets ordinary apps send that broadcast, so the version check keeps the
     * call off newer devices.
     */
    public static void cancelNotification(Context context, String tag, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(tag, id);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    /**
     * Renders htmlText as styled text into the RemoteViews text view with the given id. On API 24
     * and up it uses compact mode and keeps line breaks after headings and list items. Older
     * versions only have the one-argument fromHtml. For example '<b>New</b> job' shows New in bold
     * followed by plain text.
     */
    public final void setHtmlText(RemoteViews remoteViews, int id, String htmlText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            remoteViews.setTextViewText(id, Html.fromHtml(htmlText, Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_MODE_COMPACT));
        } else {
            remoteViews.setTextViewText(id, Html.fromHtml(htmlText));
        }
    }


    /**
     * Builds and posts a notification from a dynamic template. templateType selects the layout,
     * and a value other than TYPE1 to TYPE6 posts nothing because the switch has no default.
     * templatePayload supplies the heading, subHeading, textList, imagesList, buttonList,
     * redirectTo, colours, sound and timer fields. Exceptions are caught only inside TYPE6 and
     * around ringtone playback. Any other failure, such as a bad colour string or a missing array
     * entry, leaves this method and ends in the catch of onMessageReceived.
     */
    public final void buildNotificationByType(String templateType, JSONObject templatePayload, String deepLink, Bundle bundle) throws Exception {


        // onMessageReceived puts messageType and uniqueCode in the bundle only when the message
        // has a messageType. Otherwise both are null here and the dismiss intents carry nulls.
        String messageType = bundle.getString("messageType");
        String uniqueCode = bundle.getString("uniqueCode");

        // The opt getters return null for a missing array or object, an empty string for a missing
        // string, and false or 0 for a missing flag or number. Each template therefore decides for
        // itself which fields may be absent.
        JSONArray redirectToArray = templatePayload.optJSONArray("redirectTo");
        JSONArray imagesListArray = templatePayload.optJSONArray("imagesList");
        JSONArray textListArray = templatePayload.optJSONArray("textList");
        JSONArray buttonListArray = templatePayload.optJSONArray("buttonList");
        String heading = templatePayload.optString("heading");
        String subheading = templatePayload.optString("subHeading");
        JSONObject otherParams = templatePayload.optJSONObject("otherParams");
        JSONArray gaEventListArray = templatePayload.optJSONArray("gaEventList");

        // sticky is used only by TYPE1. backgroundColor, repeatDuration and repeatLimit are used
        // only by TYPE4 and TYPE5.
        boolean sticky = templatePayload.optBoolean("sticky");
        String backgroundColor = templatePayload.optString("backgroundColor");
        int repeatDuration = templatePayload.optInt("repeatDuration");
        int repeatLimit = templatePayload.optInt("repeatLimit");

        // Each gaEventList entry is sent as an analytics event name before any layout is built.
        // The events are therefore sent even when building fails later in this method.
        if (gaEventListArray != null) {
            for (int i = 0; i < gaEventListArray.length(); i++) {
                AppUtils.INSTANCE.trackHsEvent(gaEventListArray.getString(i));
            }
        }

        // otherParams is read without a null check, so every template payload needs an otherParams
        // object, even for templates that never use leadId. Only TYPE3 uses leadId.
        String leadId = otherParams.has("leadId") ? otherParams.getString("leadId") : null;

        // Kept in the field, which the TYPE3 countdown copies when it starts. TYPE4/TYPE5 and
        // TYPE6 generate a new one.
        notificationId = generateNotificationId();
        switch (templateType) {
            case "TYPE1":
                // TYPE1 puts only the heading into the shared small layout. Its large layout takes
                // a title and a description from textList entries 0 and 1, each with its own
                // colorCode.
                RemoteViews type1SmallRemoteView = new RemoteViews(getPackageName(), R.layout.pnm_notification_small);
                RemoteViews type1LargeRemoteView = new RemoteViews(getPackageName(), R.layout.notification_type_1_large);

                setHtmlText(type1SmallRemoteView, R.id.tv_job_title, heading);

                if (textListArray != null) {
                    // When textList is present it must hold at least two objects. optJSONObject
                    // returns null for a missing index, and the next call would then fail on null.
                    setHtmlText(type1LargeRemoteView, R.id.tv_job_title, textListArray.optJSONObject(0).optString("text"));
                    type1LargeRemoteView.setTextColor(R.id.tv_job_title, AppUtils.parseColorSafe(textListArray.optJSONObject(0).optString("colorCode")));

                    setHtmlText(type1LargeRemoteView, R.id.tv_job_description, textListArray.optJSONObject(1).optString("text"));
                    type1LargeRemoteView.setTextColor(R.id.tv_job_description, AppUtils.parseColorSafe(textListArray.optJSONObject(1).optString("colorCode")));
                }

                Intent notifyIntent;
                // Only the first redirectTo entry is used. intentForRedirect maps that name to an
                // activity and opens MainActivity for any name it does not know.
                if (redirectToArray != null) {
                    notifyIntent = intentForRedirect(redirectToArray.optString(0));
                } else {
                    notifyIntent = new Intent(this, MainActivity.class);
                }
                // The deepLink and every bundle entry go onto the intent, so the opened activity
                // receives the message's metadata.
                notifyIntent.putExtra("deepLink", deepLink);
                notifyIntent.setAction(Intent.ACTION_MAIN);
                notifyIntent.putExtras(bundle);
                notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                PendingIntent contentIntent;
                // notificationId doubles as the request code, so each post gets its own
                // PendingIntent instead of FLAG_UPDATE_CURRENT rewriting the extras of an earlier
                // one. From API 31 a mutability flag must be given, and FLAG_MUTABLE is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    contentIntent = PendingIntent.getActivity(this, notificationId, notifyIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    contentIntent = PendingIntent.getActivity(this, notificationId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                this.notificationBuilder = createNotificationBuilder("10001");
                notificationBuilder.setCustomContentView(type1SmallRemoteView);
                notificationBuilder.setCustomBigContentView(type1LargeRemoteView);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                notificationBuilder.setContentIntent(contentIntent);
                // Only TYPE1 applies the payload's sticky flag. An ongoing notification cannot be
                // swiped away, so its dismiss broadcast fires only if it is removed some other
                // way.
                notificationBuilder.setOngoing(sticky);
                // The dismiss broadcast reports messageType and uniqueCode to
                // NotificationDismissBroadcastReceiver when the user clears the notification.
                notificationBuilder.setDeleteIntent(createDismissIntent(notificationId, this, messageType, uniqueCode));
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists changes only its name and
                    // importance. The sound, light and vibration settings of channel 10001 are
                    // therefore fixed by whichever path first creates it on the device, and the
                    // same holds for every channel id in this class.
                    NotificationChannel notificationChannel = new NotificationChannel("10001", "GENERAL NOTIFICATION CHANNEL", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationBuilder.setChannelId("10001");
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                if (notificationManager != null) {
                    try {
                        Uri sound = Uri.parse("android.resource://" + AppController.getInstance().getApplicationContext().getPackageName() + "/raw/approval_notification");
                        if (templatePayload.has("sound") && !templatePayload.optString("sound").isEmpty()) {
                            sound = Uri.parse("android.resource://" + AppController.getInstance().getApplicationContext().getPackageName() + "/raw/" + templatePayload.optString("sound"));
                        }
                        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), sound);
                        // A failure to resolve or play the sound is printed and ignored, so the
                        // notify call below still runs.
                        ringtone.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
                break;
            case "TYPE2":
                // TYPE2 places downloaded images in both views. With one URL, the same bitmap
                // fills the small icon and the large top-right slot, and the bottom-right slot is
                // hidden. With two or more URLs, the second one fills the bottom-right slot. A
                // missing or empty list leaves the images that the layouts already define.
                RemoteViews type2SmallRemoteView = new RemoteViews(getPackageName(), R.layout.notification_type_2_small);
                RemoteViews type2LargeRemoteView = new RemoteViews(getPackageName(), R.layout.notification_type_2_large);

                if (imagesListArray != null && imagesListArray.length() == 1) {
                    // downloadBitmap returns the bitmap directly, so the post waits until each
                    // download has finished.
                    Bitmap firstImageBitmap = AppUtils.INSTANCE.downloadBitmap(imagesListArray.optString(0));
                    type2SmallRemoteView.setImageViewBitmap(R.id.ivIcon, firstImageBitmap);
                    type2LargeRemoteView.setImageViewBitmap(R.id.topRightIcon, firstImageBitmap);
                    type2LargeRemoteView.setViewVisibility(R.id.bottomRightIcon, View.GONE);
                } else if (imagesListArray != null && imagesListArray.length() > 1) {
                    Bitmap firstImageBitmap = AppUtils.INSTANCE.downloadBitmap(imagesListArray.optString(0));
                    type2SmallRemoteView.setImageViewBitmap(R.id.ivIcon, firstImageBitmap);
                    type2LargeRemoteView.setImageViewBitmap(R.id.topRightIcon, firstImageBitmap);
                    type2LargeRemoteView.setImageViewBitmap(R.id.bottomRightIcon, AppUtils.INSTANCE.downloadBitmap(imagesListArray.optString(1)));
                }

                // The small view shows the heading and subHeading. The large view's title and its
                // colour come from textList entry 0.
                setHtmlText(type2SmallRemoteView, R.id.tvTitle1, heading);
                setHtmlText(type2SmallRemoteView, R.id.tvTitle2, subheading);

                if (textListArray != null) {
                    // Unlike TYPE1, getString makes text and colorCode required in entry 0. A
                    // missing key throws a JSONException out of this method.
                    setHtmlText(type2LargeRemoteView, R.id.tvTitle1, textListArray.optJSONObject(0).getString("text"));    // title
                    type2LargeRemoteView.setTextColor(R.id.tvTitle1, AppUtils.parseColorSafe(textListArray.optJSONObject(0).getString("colorCode")));
                }

                if (redirectToArray != null) {
                    notifyIntent = intentForRedirect(redirectToArray.optString(0));
                } else {
                    notifyIntent = new Intent(this, MainActivity.class);
                }
                notifyIntent.putExtra("deepLink", deepLink);
                notifyIntent.setAction(Intent.ACTION_MAIN);
                notifyIntent.putExtras(bundle);
                notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    contentIntent = PendingIntent.getActivity(this, notificationId, notifyIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    contentIntent = PendingIntent.getActivity(this, notificationId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                this.notificationBuilder = createNotificationBuilder("10001");
                notificationBuilder.setCustomContentView(type2SmallRemoteView);
                notificationBuilder.setCustomBigContentView(type2LargeRemoteView);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setDeleteIntent(createDismissIntent(notificationId, this, messageType, uniqueCode));
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("10001", "GENERAL NOTIFICATION CHANNEL", NotificationManager.IMPORTANCE_HIGH);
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
                        Uri sound = Uri.parse("android.resource://" + AppController.getInstance().getApplicationContext().getPackageName() + "/raw/approval_notification");
                        if (templatePayload.has("sound") && !templatePayload.getString("sound").isEmpty()) {
                            sound = Uri.parse("android.resource://" + AppController.getInstance().getApplicationContext().getPackageName() + "/raw/" + templatePayload.getString("sound"));
                        }
                        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), sound);
                        ringtone.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
                break;
            case "TYPE3":
                // TYPE3 returns without posting when redirectTo is present but empty, when
                // textList is missing or empty, or when buttonList is missing. Past this check,
                // textList must hold four entries, shown as the main title and three lines.
                if ((redirectToArray != null && redirectToArray.length() == 0) || (textListArray == null || textListArray.length() == 0) || buttonListArray == null) {
                    return;
                }
                // Tapping the body opens the first redirectTo target. The leadId from otherParams
                // is added when it is non-empty.
                notifyIntent = intentForRedirect(redirectToArray.getString(0));
                if (leadId != null && !leadId.isEmpty()) {
                    notifyIntent.putExtra("leadId", otherParams.getString("leadId"));
                }
                notifyIntent.putExtra("deepLink", deepLink);
                notifyIntent.putExtras(bundle);
                notifyIntent.setAction(Intent.ACTION_MAIN);
                notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    contentIntent = PendingIntent.getActivity(this, notificationId, notifyIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    contentIntent = PendingIntent.getActivity(this, notificationId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                RemoteViews type3SmallRemoteView = new RemoteViews(getPackageName(), R.layout.notification_type_3_small);
                RemoteViews type3LargeRemoteView = new RemoteViews(getPackageName(), R.layout.notification_type_3_large);

                // new_alert becomes the builder sound. Builder sounds only take effect below API
                // 26; on newer devices the channel sound plays instead.
                Uri newAlertSoundUri = Uri.parse("android.resource://" + AppController.getInstance().getApplicationContext().getPackageName() + "/raw/new_alert");

                setHtmlText(type3SmallRemoteView, R.id.tv_job_title, heading);
                setHtmlText(type3SmallRemoteView, R.id.tv_job_description, subheading);

                // The large view's four text slots take textList entries 0 to 3 in order.
                setHtmlText(type3LargeRemoteView, R.id.mainTitle, textListArray.optJSONObject(0).optString("text"));
                setHtmlText(type3LargeRemoteView, R.id.tvTitle1, textListArray.optJSONObject(1).optString("text"));
                setHtmlText(type3LargeRemoteView, R.id.tvTitle2, textListArray.optJSONObject(2).optString("text"));
                setHtmlText(type3LargeRemoteView, R.id.tvTitle3, textListArray.optJSONObject(3).optString("text"));

                // each button's pending intent also becomes the notification's content intent
                for (int i = 0; i < buttonListArray.length(); i++) {
                    JSONObject button = buttonListArray.getJSONObject(i);
                    Intent buttonIntent;

                    // A redirectTo containing 'http' becomes an ACTION_VIEW intent for that URL,
                    // which opens in whatever app handles it. Any other value is passed to
                    // intentForRedirect and its intent carries the bundle. Each button gets its
                    // own request code from generateNotificationId.
                    String buttonRedirect = button.getString("redirectTo");
                    if (buttonRedirect.contains("http")) {
                        Uri webpage = Uri.parse(buttonRedirect);
                        buttonIntent = new Intent(Intent.ACTION_VIEW, webpage);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            contentIntent = PendingIntent.getActivity(this, generateNotificationId(), buttonIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        } else {
                            contentIntent = PendingIntent.getActivity(this, generateNotificationId(), buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                    } else {
                        buttonIntent = intentForRedirect(buttonRedirect);

                        buttonIntent.setAction(Intent.ACTION_MAIN);
                        buttonIntent.putExtras(bundle);
                        buttonIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            contentIntent = PendingIntent.getActivity(this, generateNotificationId(), buttonIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        } else {
                            contentIntent = PendingIntent.getActivity(this, generateNotificationId(), buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                    }
                    // Button 0 fills tv_location, and every later button writes into view_more.
                    // With three buttons, view_more ends up with the third button's text, colour
                    // and target.
                    if (i == 0) {
                        setHtmlText(type3LargeRemoteView, R.id.tv_location, button.getString("text"));
                        type3LargeRemoteView.setTextColor(R.id.tv_location, AppUtils.parseColorSafe(button.getString("colorCode")));
                        type3LargeRemoteView.setOnClickPendingIntent(R.id.tv_location, contentIntent);
                    } else {
                        setHtmlText(type3LargeRemoteView, R.id.view_more, button.getString("text"));
                        type3LargeRemoteView.setTextColor(R.id.view_more, AppUtils.parseColorSafe(button.getString("colorCode")));
                        type3LargeRemoteView.setOnClickPendingIntent(R.id.view_more, contentIntent);
                    }
                }
                // The map link on tv_location is set only when buttonList is empty, because
                // otherwise button 0 already owns that view. For example, a lat of ' 12.97 ' and a
                // lng of '77.59' are trimmed into geo:0,0?q=12.97,77.59, which asks a maps app to
                // search at those coordinates.
                if (otherParams.has("lat") && otherParams.has("lng") && buttonListArray.length() == 0) {
                    String lat = otherParams.getString("lat").trim();
                    String lng = otherParams.getString("lng").trim();
                    PendingIntent mapPendingIntent;
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + lat + "," + lng));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        mapPendingIntent = PendingIntent.getActivity(this, generateNotificationId(), mapIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        mapPendingIntent = PendingIntent.getActivity(this, generateNotificationId(), mapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    type3LargeRemoteView.setOnClickPendingIntent(R.id.tv_location, mapPendingIntent);
                }
                // A non-empty images list is read as four URLs: the big icon and then three small
                // icons.
                if (imagesListArray != null && imagesListArray.length() > 0) {
                    type3LargeRemoteView.setImageViewBitmap(R.id.ivBigIcon, AppUtils.INSTANCE.downloadBitmap(imagesListArray.optString(0)));
                    type3LargeRemoteView.setImageViewBitmap(R.id.ivIcon1, AppUtils.INSTANCE.downloadBitmap(imagesListArray.optString(1)));
                    type3LargeRemoteView.setImageViewBitmap(R.id.ivIcon2, AppUtils.INSTANCE.downloadBitmap(imagesListArray.optString(2)));
                    type3LargeRemoteView.setImageViewBitmap(R.id.ivIcon3, AppUtils.INSTANCE.downloadBitmap(imagesListArray.optString(3)));
                }
                // At this point contentIntent is the PendingIntent of the last button. When
                // buttonList is empty, it is still the redirect intent built above.
                notificationBuilder = createNotificationBuilder("10001");
                notificationBuilder.setSound(newAlertSoundUri);
                this.notificationBuilder.setCustomContentView(type3SmallRemoteView);
                this.notificationBuilder.setCustomBigContentView(type3LargeRemoteView);
                this.notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                this.notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setDeleteIntent(createDismissIntent(notificationId, this, messageType, uniqueCode));
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("10001", "GENERAL NOTIFICATION CHANNEL", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(true);

                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }
                // Without timerEndTime the notification is posted once here, with the ringtone.
                // With timerEndTime nothing is posted here, and the countdown task below posts the
                // notification and updates it.
                if (notificationManager != null && !templatePayload.has("timerEndTime")) {
                    try {
                        Uri sound = Uri.parse("android.resource://" + AppController.getInstance().getApplicationContext().getPackageName() + "/raw/approval_notification");
                        if (templatePayload.has("sound") && !templatePayload.getString("sound").isEmpty()) {
                            sound = Uri.parse("android.resource://" + AppController.getInstance().getApplicationContext().getPackageName() + "/raw/" + templatePayload.getString("sound"));
                        }

                        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), sound);
                        ringtone.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
                if (templatePayload.has("timerEndTime")) {
                    // timerEndTime is an epoch time in milliseconds, sent as a string. The minute
                    // count rounds the remaining seconds down and adds one. For example, 305,000
                    // ms left gives timeDelta 305, and 305 / 60 = 5 plus 1 gives 6. The first tick
                    // lowers it to 5 and shows 05:00. Later ticks show 04:00 down to 01:00, a
                    // minute apart, and the tick after 01:00 reaches 0 and cancels the
                    // notification.
                    final double endTime = Double.parseDouble(templatePayload.getString("timerEndTime"));
                    final Timer timer = new Timer();
                    int timeDelta = (int) ((endTime - System.currentTimeMillis()) / 1000);
                    final int[] minutesHolder = {(timeDelta / 60) + 1};
                    // The stored 'time' preference drops by one on each TYPE3 timer message,
                    // starting from 30 when unset, so the first such message stores 29. This
                    // method does not read it back.
                    int minutes = PrefsHelper.getInstance().getInt("time", 30) - 1;
                    // Ongoing keeps the countdown notification from being swiped away while the
                    // timer runs.
                    notificationBuilder.setOngoing(true);
                    PrefsHelper.getInstance().putInt("time", minutes);

                    // A count of 1 drops to 0 on the first tick, which only cancels, so nothing is
                    // ever shown. A count of 0 or less schedules nothing and stops the timer, and
                    // the notification never appears.
                    if (minutesHolder[0] > 0) {
                        // The first tick runs after 1 s, then every 60 s, on java.util.Timer's own
                        // background thread. The task keeps this message's builder, manager and
                        // id, which a message handled later by this instance replaces in the
                        // fields.
                        final NotificationCompat.Builder timerBuilder = notificationBuilder;
                        final NotificationManager timerManager = notificationManager;
                        final int timerNotificationId = notificationId;
                        timer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                // minutesHolder is a one-element array so that the anonymous task
                                // can change a count it captured from the enclosing method.
                                minutesHolder[0] = minutesHolder[0] - 1;

                                if (minutesHolder[0] == 0) { // stop here
                                    timer.cancel();
                                    timerManager.cancel(timerNotificationId);
                                    return;
                                }

                                // Counts below 10 get a leading zero, so 7 shows as 07:00 and 12
                                // shows as 12:00. Only whole minutes are shown and the seconds are
                                // always 00.
                                if ((minutesHolder[0] / 10) == 0) {
                                    type3LargeRemoteView.setTextViewText(R.id.tvTitle2, "0" + minutesHolder[0] + ":00");
                                } else {
                                    type3LargeRemoteView.setTextViewText(R.id.tvTitle2, minutesHolder[0] + ":00");
                                }
                                // The same RemoteViews object is updated in place and the builder
                                // is rebuilt. Each notify under the same id replaces the previous
                                // frame rather than adding a notification.
                                timerBuilder.setCustomBigContentView(type3LargeRemoteView);
                                timerManager.notify(timerNotificationId, timerBuilder.build());
                            }
                        }, 1000, 60000);
                    } else {
                        timer.cancel();
                    }
                }
                break;
            case "TYPE4":
            case "TYPE5":
                // TYPE4 and TYPE5 share one path: a notification with deny and allow buttons whose
                // broadcasts go to NotificationActionForReceiver. heading and subHeading are
                // required here, because getString throws when either is missing.
                notificationId = generateNotificationId();
                String title = templatePayload.getString("heading");
                String subTitle = templatePayload.getString("subHeading");
                String message = bundle.getString("messageType");
                String code = bundle.getString("uniqueCode");
                String expiresAt = bundle.getString("expiresAt");

                long duration;
                try {
                    // expiresAt becomes currentTimeInFuture. When it is missing or not numeric,
                    // parseLong throws NumberFormatException (a null string included) and 20 is
                    // used instead.
                    duration = Long.parseLong(expiresAt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    duration = 20;
                }
                bundle.putLong("currentTimeInFuture", duration);

                // The template type and the full payload JSON go into the bundle, so every intent
                // that carries the bundle also has the template data.
                bundle.putString("templateType", templateType);
                bundle.putString("templatePayload", templatePayload.toString());

                // When no partner id is stored, nothing is posted and only an exception naming the
                // title is logged.
                if (PrefsHelper.getInstance().getPartnerId() == null) {
                    AppLogger.logException(new Exception(className + " userId is null for :  " + title));
                    return;
                }

                notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                RemoteViews type5LargeRemoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_type_5_large);
                RemoteViews type5SmallRemoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_type_5_small);

                // The id goes into the bundle that the content, deny, allow and dismiss intents
                // carry.
                bundle.putInt("notificationId", notificationId);
                // backgroundColor must be a string that Color.parseColor accepts, such as
                // '#FF0000'. An invalid value throws IllegalArgumentException out of this method.
                if (!backgroundColor.isEmpty()) {
                    type5LargeRemoteView.setInt(R.id.llTop, "setBackgroundColor", Color.parseColor(backgroundColor));
                    type5SmallRemoteView.setInt(R.id.tv_job_title, "setBackgroundColor", Color.parseColor(backgroundColor));
                }

                // redirectTo is required for this template. The data URI is built from the current
                // time so the intent is not equal to earlier ones. That is why
                // PendingIntent.getActivity with request code 0 below returns a new PendingIntent
                // instead of updating an old one.
                notifyIntent = intentForRedirect(redirectToArray.getString(0));
                notifyIntent.setData(Uri.parse("content://" + Calendar.getInstance().getTimeInMillis()));
                notifyIntent.putExtra("bundle", bundle);
                // NEW_TASK together with CLEAR_TASK starts the target activity in a fresh task,
                // clearing any task it already had.
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                setHtmlText(type5SmallRemoteView, R.id.tv_job_title, title);
                setHtmlText(type5SmallRemoteView, R.id.tv_job_description, subTitle);

                setHtmlText(type5LargeRemoteView, R.id.tvHeading, title);
                setHtmlText(type5LargeRemoteView, R.id.tvSubheading, subTitle);

                // textList is read as ten entries, 0 to 9, one per text slot. A null or missing
                // text hides its view. Each entry must exist as an object, because isNull is
                // called on it directly.
                if (textListArray != null) {
                    //Text 0
                    if (textListArray.optJSONObject(0).isNull("text")) {
                        type5LargeRemoteView.setViewVisibility(R.id.tv_0, View.GONE);
                    } else {
                        setHtmlText(type5LargeRemoteView, R.id.tv_0, textListArray.optJSONObject(0).optString("text"));
                        type5LargeRemoteView.setTextColor(R.id.tv_0, AppUtils.parseColorSafe(textListArray.optJSONObject(0).optString("colorCode")));
                    }

                    //Text 1 Title
                    if (textListArray.optJSONObject(1).isNull("text")) {
                        type5LargeRemoteView.setViewVisibility(R.id.tv_1_title, View.GONE);
                    } else {
                        setHtmlText(type5LargeRemoteView, R.id.tv_1_title, textListArray.optJSONObject(1).optString("text"));
                        type5LargeRemoteView.setTextColor(R.id.tv_1_title, AppUtils.parseColorSafe(textListArray.optJSONObject(1).optString("colorCode")));
                    }

                    //Text 1 Subtitle
                    if (textListArray.optJSONObject(2).isNull("text")) {
                        type5LargeRemoteView.setViewVisibility(R.id.tv_1_subtitle, View.GONE);
                    } else {
                        setHtmlText(type5LargeRemoteView, R.id.tv_1_subtitle, textListArray.optJSONObject(2).optString("text"));
                        type5LargeRemoteView.setTextColor(R.id.tv_1_subtitle, AppUtils.parseColorSafe(textListArray.optJSONObject(2).optString("colorCode")));
                    }

                    //Text 2 Title
                    if (textListArray.optJSONObject(3).isNull("text")) {
                        type5LargeRemoteView.setViewVisibility(R.id.tv_2_title, View.GONE);
                    } else {
                        setHtmlText(type5LargeRemoteView, R.id.tv_2_title, textListArray.optJSONObject(3).optString("text"));
                        type5LargeRemoteView.setTextColor(R.id.tv_2_title, AppUtils.parseColorSafe(textListArray.optJSONObject(3).optString("colorCode")));
                    }

                    //Text 2 Subtitle
                    if (textListArray.optJSONObject(4).isNull("text")) {
                        type5LargeRemoteView.setViewVisibility(R.id.tv_2_subtitle, View.GONE);
                    } else {
                        setHtmlText(type5LargeRemoteView, R.id.tv_2_subtitle, textListArray.optJSONObject(4).optString("text"));
                        type5LargeRemoteView.setTextColor(R.id.tv_2_subtitle, AppUtils.parseColorSafe(textListArray.optJSONObject(4).optString("colorCode")));
                    }

                    //Text 3 Title
                    if (textListArray.optJSONObject(5).isNull("text")) {
                        type5LargeRemoteView.setViewVisibility(R.id.tv_3_title, View.GONE);
                    } else {
                        setHtmlText(type5LargeRemoteView, R.id.tv_3_title, textListArray.optJSONObject(5).optString("text"));
                        type5LargeRemoteView.setTextColor(R.id.tv_3_title, AppUtils.parseColorSafe(textListArray.optJSONObject(5).optString("colorCode")));
                    }

                    //Text 3 Subtitle
                    if (textListArray.optJSONObject(6).isNull("text")) {
                        type5LargeRemoteView.setViewVisibility(R.id.tv_3_subtitle, View.GONE);
                    } else {
                        setHtmlText(type5LargeRemoteView, R.id.tv_3_subtitle, textListArray.optJSONObject(6).optString("text"));
                        type5LargeRemoteView.setTextColor(R.id.tv_3_subtitle, AppUtils.parseColorSafe(textListArray.optJSONObject(6).optString("colorCode")));
                    }

                    // Entries 7 and 8 form the second address row. When both texts are null, the
                    // whole llAddress1 row is hidden instead of its two views one by one.
                    if (textListArray.optJSONObject(7).isNull("text") && textListArray.optJSONObject(8).isNull("text")) {
                        type5LargeRemoteView.setViewVisibility(R.id.llAddress1, View.GONE);

                    } else {

                        //Text 4 Title
                        if (textListArray.optJSONObject(7).isNull("text")) {
                            type5LargeRemoteView.setViewVisibility(R.id.tv_4_title, View.GONE);
                        } else {
                            setHtmlText(type5LargeRemoteView, R.id.tv_4_title, textListArray.optJSONObject(7).optString("text"));
                            type5LargeRemoteView.setTextColor(R.id.tv_4_title, AppUtils.parseColorSafe(textListArray.optJSONObject(7).optString("colorCode")));
                        }


                        //Text 4 Subtitle
                        if (textListArray.optJSONObject(8).isNull("text")) {
                            type5LargeRemoteView.setViewVisibility(R.id.tv_4_subtitle, View.GONE);
                        } else {
                            setHtmlText(type5LargeRemoteView, R.id.tv_4_subtitle, textListArray.optJSONObject(8).optString("text"));
                            type5LargeRemoteView.setTextColor(R.id.tv_4_subtitle, AppUtils.parseColorSafe(textListArray.optJSONObject(8).optString("colorCode")));
                        }
                    }
                    //Text 5
                    if (textListArray.optJSONObject(9).isNull("text")) {
                        type5LargeRemoteView.setViewVisibility(R.id.tv_5, View.GONE);
                    } else {
                        setHtmlText(type5LargeRemoteView, R.id.tv_5, textListArray.optJSONObject(9).optString("text"));
                        type5LargeRemoteView.setTextColor(R.id.tv_5, AppUtils.parseColorSafe(textListArray.optJSONObject(9).optString("colorCode")));
                    }
                }
                // Button 0 labels btnOne and button 1 labels btnTwo, and an empty text hides the
                // button. When a labelled button has a non-zero lat in its buttonParams, lat and
                // lng go into the bundle, with lng read from the 'long' key. Button 1's values
                // overwrite button 0's.
                if (buttonListArray != null && buttonListArray.length() != 0) {
                    if (TextUtils.isEmpty(buttonListArray.optJSONObject(0).optString("text"))) {
                        type5LargeRemoteView.setViewVisibility(R.id.btnOne, View.GONE);
                    } else {
                        if (buttonListArray.optJSONObject(0) != null
                                && buttonListArray.optJSONObject(0).optJSONObject("buttonParams") != null
                                && buttonListArray.optJSONObject(0).optJSONObject("buttonParams").optDouble("lat", 0) != 0) {
                            bundle.putDouble("lat", buttonListArray.optJSONObject(0).optJSONObject("buttonParams").optDouble("lat"));
                            bundle.putDouble("lng", buttonListArray.optJSONObject(0).optJSONObject("buttonParams").optDouble("long"));
                        }
                        setHtmlText(type5LargeRemoteView, R.id.btnOne, buttonListArray.optJSONObject(0).optString("text"));
                    }
                    if (buttonListArray.length() > 1 && TextUtils.isEmpty(buttonListArray.optJSONObject(1).optString("text"))) {
                        type5LargeRemoteView.setViewVisibility(R.id.btnTwo, View.GONE);
                    } else if (buttonListArray.length() > 1) {
                        setHtmlText(type5LargeRemoteView, R.id.btnTwo, buttonListArray.optJSONObject(1).optString("text"));
                        if (buttonListArray.optJSONObject(1) != null
                                && buttonListArray.optJSONObject(1).optJSONObject("buttonParams") != null
                                && buttonListArray.optJSONObject(1).optJSONObject("buttonParams").optDouble("lat", 0) != 0) {
                            bundle.putDouble("lat", buttonListArray.optJSONObject(1).optJSONObject("buttonParams").optDouble("lat"));
                            bundle.putDouble("lng", buttonListArray.optJSONObject(1).optJSONObject("buttonParams").optDouble("long"));
                        }
                    }
                }
                // This content intent is replaced before the second post, by the back-stack
                // PendingIntent built at the end of this case.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                } else {
                    contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                }
                notificationBuilder = createNotificationBuilder("10001");
                notificationBuilder.setCustomContentView(type5SmallRemoteView);
                notificationBuilder.setCustomBigContentView(type5LargeRemoteView);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                notificationBuilder.setContentIntent(contentIntent);
                // A non-zero repeatDuration switches to the exclusive dismiss intent. It carries
                // the whole bundle, including repeatDuration, repeatLimit and isFrom, to the
                // dismiss receiver.
                if (repeatDuration != 0) {
                    bundle.putInt("repeatDuration", repeatDuration);
                    bundle.putInt("repeatLimit", repeatLimit);
                    bundle.putBoolean("isFrom", true);
                    notificationBuilder.setDeleteIntent(createExclusiveDismissIntent(notificationId, this, message, code, bundle));
                } else {
                    notificationBuilder.setDeleteIntent(createDismissIntent(notificationId, this, message, code));
                }

                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel is created only when it is missing. The builder already has
                    // channel 10001 from createNotificationBuilder, so setChannelId changes
                    // nothing.
                    if (getApplicationContext().getSystemService(NotificationManager.class).getNotificationChannel("10001") == null) {
                        NotificationChannel notificationChannel = new NotificationChannel("10001", "GENERAL NOTIFICATION CHANNEL", NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.enableVibration(true);
                        notificationBuilder.setChannelId("10001");
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                    }
                }
                if (notificationManager != null) {
                    try {
                        Uri sound = Uri.parse("android.resource://" + AppController.getInstance().getApplicationContext().getPackageName() + "/raw/approval_notification");
                        if (templatePayload.has("sound") && !templatePayload.getString("sound").isEmpty()) {
                            sound = Uri.parse("android.resource://" + AppController.getInstance().getApplicationContext().getPackageName() + "/raw/" + templatePayload.getString("sound"));

                        }
                        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), sound);
                        ringtone.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This first post shows the texts set so far. Images and button targets are
                    // added after it, and the notification is posted again under the same id at
                    // the end of this case, replacing this one.
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
                // Image URLs 0 to 2 are read whenever the list exists, and URL 3 only when the
                // list has at least four. The icons fill the date, time, address and destination
                // slots in that order, and a slot keeps its layout image when the download returns
                // null.
                if (imagesListArray != null) {
                    String one = imagesListArray.optString(0);
                    String two = imagesListArray.optString(1);
                    String three = imagesListArray.optString(2);
                    String four = "";
                    if (imagesListArray.length() >= 4) {
                        four = imagesListArray.optString(3);
                    }
                    // Download the bitmap from the URL
                    Bitmap bmImg = null;
                    if (one != null) {
                        bmImg = AppUtils.INSTANCE.downloadBitmap(one);
                    }
                    Bitmap bmImg2 = null;
                    if (two != null) {
                        bmImg2 = AppUtils.INSTANCE.downloadBitmap(two);
                    }
                    Bitmap bmImg3 = null;
                    if (three != null) {
                        bmImg3 = AppUtils.INSTANCE.downloadBitmap(three);
                    }
                    Bitmap bmImg4 = null;
                    if (four != null) {
                        bmImg4 = AppUtils.INSTANCE.downloadBitmap(four);
                    }

                    // Set the downloaded bitmap to the ImageView
                    if (bmImg != null) {
                        type5LargeRemoteView.setImageViewBitmap(R.id.tvdDateIcon, bmImg);
                    }
                    if (bmImg2 != null) {
                        type5LargeRemoteView.setImageViewBitmap(R.id.tvTimeIcon, bmImg2);
                    }
                    if (bmImg3 != null) {
                        type5LargeRemoteView.setImageViewBitmap(R.id.tvAddressIcon, bmImg3);
                    }
                    if (bmImg4 != null) {
                        type5LargeRemoteView.setImageViewBitmap(R.id.tvToIcon, bmImg4);
                    }
                }

                // With a buttonList, button 0 becomes the deny broadcast and button 1 the allow
                // broadcast. Both entries must exist and have an api object, because
                // requireNonNull throws otherwise. The endPoint of each api is stored in the
                // bundle as denyApi or approveApi.
                if (buttonListArray != null) {
                    //btnOne
                    Intent denyButtonIntent = new Intent(getApplicationContext(), NotificationActionForReceiver.class);
                    String denyApi = Objects.requireNonNull(buttonListArray.optJSONObject(0).optJSONObject("api")).optString("endPoint");
                    denyButtonIntent.setAction("deny");
                    bundle.putString("denyApi", denyApi);
                    denyButtonIntent.putExtra("bundle", bundle);
                    // Both broadcasts use request code notificationId and target
                    // NotificationActionForReceiver. Their different actions, deny and allow, keep
                    // them from resolving to the same PendingIntent.
                    PendingIntent deny;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        deny = PendingIntent.getBroadcast(getApplicationContext(), notificationId, denyButtonIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                    } else {
                        deny = PendingIntent.getBroadcast(getApplicationContext(), notificationId, denyButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    }
                    type5LargeRemoteView.setOnClickPendingIntent(R.id.btnOne, deny);

                    //btnTwo
                    Intent allowButtonIntent = new Intent(getApplicationContext(), NotificationActionForReceiver.class);
                    String approveApi = Objects.requireNonNull(buttonListArray.optJSONObject(1).optJSONObject("api")).optString("endPoint");
                    allowButtonIntent.setAction("allow");
                    bundle.putString("approveApi", approveApi);
                    allowButtonIntent.putExtra("bundle", bundle);
                    PendingIntent accept;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        accept = PendingIntent.getBroadcast(getApplicationContext(), notificationId, allowButtonIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                    } else {
                        accept = PendingIntent.getBroadcast(getApplicationContext(), notificationId, allowButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    }
                    type5LargeRemoteView.setOnClickPendingIntent(R.id.btnTwo, accept);

                }

                // TaskStackBuilder wraps notifyIntent so that a tap opens it as a new task stack.
                // FLAG_CANCEL_CURRENT discards any existing PendingIntent for this id and intent
                // before making a new one.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                stackBuilder.addNextIntent(notifyIntent);

                PendingIntent resultPendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                } else {
                    resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                notificationBuilder.setContentIntent(resultPendingIntent);
                Notification notification = notificationBuilder.build();
                // Second post under the same id, now with the images and the button targets.
                notificationManager.notify(notificationId, notification);

                break;
            case "TYPE6":
                // TYPE6 posts a compact notification with a left icon, a second image and one text
                // line. Its own catch prints any failure, so errors in this case do not reach
                // onMessageReceived.
                if (PrefsHelper.getInstance().getPartnerId() == null) {
                    AppLogger.logException(new Exception(className + " userId is null for :  " + heading));
                    return;
                }
                try {
                    notificationId = generateNotificationId();
                    notifyIntent = intentForRedirect(redirectToArray.getString(0));

                    notifyIntent.setAction(Intent.ACTION_MAIN);
                    notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    notifyIntent.putExtras(bundle);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        contentIntent = PendingIntent.getActivity(this, notificationId, notifyIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        contentIntent = PendingIntent.getActivity(this, notificationId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    RemoteViews smallView = new RemoteViews(getPackageName(), R.layout.notification_city_tempo_small);
                    RemoteViews bigView = new RemoteViews(getPackageName(), R.layout.notification_type_6_large);
                    // Image 0 is the left icon in both views and image 1 fills ivPackersMovers.
                    // Both are read whenever the list has at least one entry.
                    if (imagesListArray != null && imagesListArray.length() > 0) {
                        Bitmap gstBitmap = AppUtils.INSTANCE.downloadBitmap(imagesListArray.optString(0));
                        smallView.setImageViewBitmap(R.id.leftIcon, gstBitmap);
                        bigView.setImageViewBitmap(R.id.leftIcon, gstBitmap);
                        bigView.setImageViewBitmap(R.id.ivPackersMovers, AppUtils.INSTANCE.downloadBitmap(imagesListArray.optString(1)));
                    }

                    Uri defaultSoundUri = Uri.parse("android.resource://" + AppController.getInstance().getApplicationContext().getPackageName() + "/raw/approval_notification");
                    Uri sound = defaultSoundUri;
                    // Unlike the ringtone check below, this sets the builder sound whenever the
                    // sound key exists, even when its value is empty.
                    if (templatePayload.has("sound")) {
                        sound = Uri.parse("android.resource://" + AppController.getInstance().getApplicationContext().getPackageName() + "/raw/" + templatePayload.getString("sound"));
                    }
                    notificationBuilder = createNotificationBuilder("10001");
                    notificationBuilder.setSound(sound);
                    notificationBuilder.setCustomContentView(smallView);
                    notificationBuilder.setCustomBigContentView(bigView);
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

                    notificationBuilder.setContentIntent(contentIntent);
                    notificationBuilder.setDeleteIntent(createDismissIntent(notificationId, this, messageType, uniqueCode));
                    // The texts can be set after the views are attached to the builder, because
                    // the RemoteViews are read only when build is called. The heading and
                    // subHeading go to the small view. textList entry 0, trimmed, is the big
                    // view's only text.
                    setHtmlText(smallView, R.id.tvTitle1, heading);
                    setHtmlText(smallView, R.id.tvAmount, subheading);
                    if (textListArray != null && textListArray.optJSONObject(0) != null) {

                        setHtmlText(bigView, R.id.tv_1, textListArray.optJSONObject(0).optString("text").trim());

                    }
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel("10001", "GENERAL NOTIFICATION CHANNEL", NotificationManager.IMPORTANCE_HIGH);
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
                            Uri sound1 = defaultSoundUri;
                            if (templatePayload.has("sound") && !templatePayload.getString("sound").isEmpty()) {
                                sound1 = Uri.parse("android.resource://" + AppController.getInstance().getApplicationContext().getPackageName() + "/raw/" + templatePayload.getString("sound"));
                            }
                            Ringtone ringtone = RingtoneManager.getRingtone(this.getApplicationContext(), sound1);
                            ringtone.play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        notificationManager.notify(notificationId, notificationBuilder.build());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Entry point for each data message. It restores notificationIdMap, reports device health,
     * copies metadata into a Bundle and dispatches the message. Every exception raised here, from
     * a JSON parse error in the metadata or payload to a failure while building, is logged, and
     * device health is reported again using lastUniqueCode.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> notificationData = remoteMessage.getData();

            // The stored map is a JSON object of string values. An empty preference starts a new
            // empty map, and otherwise Gson restores the saved one.
            String jsonString = PreferenceManager
                    .getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext())
                    .getString("pref_key_notifications", "");
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            Gson gson = new Gson();

            if (jsonString.isEmpty()) {
                notificationIdMap = new HashMap<>();
            } else {
                notificationIdMap = gson.fromJson(jsonString, type);
            }
            String messageType = "NA";
            Bundle bundle = new Bundle();

            // getMessageId falls back to the 'message_id' key when 'google.message_id' gives null.
            String uniqueCode = remoteMessage.getMessageId();
            lastUniqueCode = uniqueCode;
            // Device health is sent before any parsing, with the message id as its code.
            AppUtils.INSTANCE.sendDeviceHealthStatus(uniqueCode, getApplicationContext());

            // messageType is also stored as route. When the message has no messageType,
            // messageType stays 'NA', which the routing below compares against, and the bundle
            // gets no messageType, uniqueCode or route.
            if (notificationData.containsKey("messageType")) {
                messageType = notificationData.get("messageType");
                bundle.putString("messageType", messageType);
                bundle.putString("uniqueCode", uniqueCode);
                bundle.putString("route", messageType);
                AppUtils.handleNotificationEvent(getString(R.string.notification_received), messageType, messageType, uniqueCode, this);
            }

            // metadata is a JSON string whose requestInfo field is itself a JSON string holding
            // requestBody, a third JSON string. Each level is parsed on its own to reach leadId,
            // auctionId, partnerId and partnerAuditId. A field that is present but not valid JSON
            // makes the JSONObject constructor throw, and the outer catch ends processing.
            if (notificationData.containsKey("metadata")) {
                String metadata = notificationData.get("metadata");
                if (metadata != null) {
                    JSONObject json = new JSONObject(metadata);
                    if (json.has("requestInfo")) {
                        String requestInfo = json.optString("requestInfo");
                        if (requestInfo != null) {
                            JSONObject childJson = new JSONObject(requestInfo);
                            if (childJson.has("requestBody")) {
                                String requestBody = childJson.optString("requestBody");
                                if (requestBody != null) {
                                    JSONObject gChildJson = new JSONObject(requestBody);

                                    if (gChildJson.has("leadId")) {
                                        bundle.putString("leadId", gChildJson.optString("leadId"));
                                    }
                                    if (gChildJson.has("auctionId")) {
                                        bundle.putString("auctionId", gChildJson.optString("auctionId"));
                                    }
                                    if (gChildJson.has("partnerId")) {
                                        bundle.putString("partnerId", gChildJson.optString("partnerId"));
                                    }
                                    if (gChildJson.has("partnerAuditId")) {
                                        bundle.putString("partnerAuditId", gChildJson.optString("partnerAuditId"));
                                    }
                                }
                            }
                        }
                    }

                    // relocationInfo and address are also JSON strings. Each listed key is copied
                    // into the bundle under the same name, as a string.
                    if (json.has("relocationInfo")) {
                        String relocationInfo = json.optString("relocationInfo");
                        if (relocationInfo != null) {
                            JSONObject rInfo = new JSONObject(relocationInfo);

                            if (rInfo.has("fromAddress")) {
                                bundle.putString("fromAddress", rInfo.optString("fromAddress"));
                            }
                            if (rInfo.has("toAddress")) {
                                bundle.putString("toAddress", rInfo.optString("toAddress"));
                            }
                            if (rInfo.has("vehicleType")) {
                                bundle.putString("vehicleType", rInfo.optString("vehicleType"));
                            }
                            if (rInfo.has("bhkType")) {
                                bundle.putString("bhkType", rInfo.optString("bhkType"));
                            }


                            if (rInfo.has("isOndemand")) {
                                bundle.putString("isOndemand", rInfo.optString("isOndemand"));
                            }
                            if (rInfo.has("pickUpDistance")) {
                                bundle.putString("pickUpDistance", rInfo.optString("pickUpDistance"));
                            }
                            if (rInfo.has("tripDistance")) {
                                bundle.putString("tripDistance", rInfo.optString("tripDistance"));
                            }
                        }
                    }

                    if (json.has("address")) {
                        String addressInfo = json.getString("address");
                        if (addressInfo != null) {
                            JSONObject addressJson = new JSONObject(addressInfo);
                            if (addressJson.has("streetAddress")) {
                                bundle.putString("streetAddress", addressJson.optString("streetAddress"));
                            }
                            if (addressJson.has("locality")) {
                                bundle.putString("locality", addressJson.optString("locality"));
                            }
                        }
                    }

                    // This notificationId is a string key from the message, not the id of a posted
                    // notification. clearNotificationsByKey looks it up in notificationIdMap.
                    if (json.has("notificationId")) {
                        bundle.putString("notificationId", json.optString("notificationId"));
                    }

                    if (json.has("firebaseKey")) {
                        bundle.putString("firebaseKey", json.optString("firebaseKey"));
                    }

                    if (json.has("leadType")) {
                        bundle.putString("leadType", json.optString("leadType"));
                    }
                    if (json.has("relocationType")) {
                        bundle.putString("relocationType", json.optString("relocationType"));
                    }
                    if (json.has("amount")) {
                        bundle.putString("amount", json.optString("amount"));
                    }
                    if (json.has("addOn")) {
                        bundle.putString("addOn", json.optString("addOn"));
                    }
                    if (json.has("expiresAt")) {
                        bundle.putString("expiresAt", json.optString("expiresAt"));
                    }
                    if (json.has("serviceDate")) {
                        bundle.putString("serviceDate", json.optString("serviceDate"));
                    }
                    if (json.has("serviceSlot")) {
                        bundle.putString("serviceSlot", json.optString("serviceSlot"));
                    }
                    if (json.has("expiryInMinutes")) {
                        bundle.putString("expiryInMinutes", json.optString("expiryInMinutes"));
                    }
                    // services is a JSON array string whose entries are joined with ', '. For
                    // example ['Deep clean','Sofa'] becomes 'Deep clean, Sofa', and an empty array
                    // becomes an empty string.
                    if (json.has("services")) {
                        String servicesJson = json.getString("services");
                        if (servicesJson != null) {
                            JSONArray jsonArray = new JSONArray(servicesJson);
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (i == jsonArray.length() - 1) {
                                    sb.append(jsonArray.get(i));
                                } else {
                                    sb.append(jsonArray.get(i) + ", ");
                                }
                            }
                            bundle.putString("services", sb.toString());
                        }
                    }
                    if (json.has("bannerImg")) {
                        bundle.putString("bannerImg", json.getString("bannerImg"));
                    }
                }
            }

            // dynamicPayload takes precedence: when it is present, payload is ignored even if the
            // message also contains one.
            if (notificationData.containsKey("dynamicPayload")) {
                String dynamicPayload = notificationData.get("dynamicPayload");
                handleDynamicPayload(dynamicPayload, bundle);
            } else if (notificationData.containsKey("payload")) {
                String payload = notificationData.get("payload");
                if (payload != null) {
                    JSONObject payloadJson = new JSONObject(payload);
                    String expandedMessage = payloadJson.optString("expandedMessage");
                    String title = payloadJson.optString("title");
                    String deepLink = payloadJson.optString("deepLink");

                    // The raw deepLink is stored for the instruction screens. When its first three
                    // characters are 'PDF', a timer value of 10 is stored as well.
                    PrefsHelper.INSTANCE.putString("partnerInstructionsFileInfo", deepLink);
                    String mediaType = "";
                    if (!deepLink.isEmpty()) {
                        mediaType = deepLink.substring(0, 3);
                    }
                    if (mediaType.equals("PDF")) {
                        PrefsHelper.INSTANCE.putInt("partnerInstructionsTimer", 10);
                    }

                    bundle.putString("title", title);
                    bundle.putString("expandedMessage", expandedMessage);
                    bundle.putString("deepLink", deepLink);

                    // The branches are tested in this order. A reminder or delay messageType
                    // therefore wins over the title, and a title match wins over every deepLink
                    // value. The title checks are case-sensitive: 'Job Reschedule' or lowercase
                    // 'reminder'.
                    if (messageType.equals("PNM_SCHEDULED_JOB_REMINDER") || messageType.equals("PNM_SCHEDULED_JOB_DELAY")) {
                        showPlainNotification(bundle);
                    } else if (title.contains("Job Reschedule") || title.contains("reminder")) {
                        // The lead id is the text after the first '&' with 'leadId=' removed, so
                        // 'LEAD&leadId=42' gives '42'. With no '&', indexOf returns -1 and the
                        // whole deepLink is used.
                        showLeadDetailsNotification(bundle, deepLink.substring((deepLink.indexOf("&") + 1)).replace("leadId=", ""));
                    } else if (!TextUtils.isEmpty(deepLink) && (deepLink.equals("MY_AUCTION") || deepLink.equals("MY_BIDDING"))) {
                        showAuctionNotification(bundle, true);
                    } else if (!TextUtils.isEmpty(deepLink) && deepLink.equals("CLEANING_OFFERS")) {
                        bundle.putString("deepLink", deepLink);
                        showFanoutNotification(bundle);
                        // The sticky service is started only after fanout, exclusive, MY_JOBS and
                        // NEW_LEADS notifications.
                        startStickyService();
                    } else if ((!TextUtils.isEmpty(deepLink) && (deepLink.equals("EXCLUSIVE_CLEANING_OFFER")) ||
                            (deepLink.equals("EXCLUSIVE_PACKERS_MOVERS_OFFER"))) ||
                            (deepLink.equals("PACKERS_MOVERS_OFFERS"))) {
                        bundle.putString("deepLink", deepLink);
                        showExclusiveNotification(bundle);
                        startStickyService();
                    } else if ((!TextUtils.isEmpty(deepLink) && deepLink.equals("MY_JOBS")) || (!TextUtils.isEmpty(deepLink) && deepLink.equals("NEW_LEADS"))) {
                        // MY_JOBS and NEW_LEADS use the new-lead channel 100016. Any deepLink not
                        // matched above falls through to the last branch, which uses channel
                        // 100012.
                        showDeepLinkNotification(bundle, false, deepLink, true);
                        startStickyService();
                    } else if (!TextUtils.isEmpty(deepLink) && (deepLink.equals("PNM_PARTNER_NEW_LEAD") || deepLink.equals("PNM_SCHEDULED_JOB_RESCHEDULE"))) {
                        showNewLeadNotification(bundle, deepLink);
                    } else if (!TextUtils.isEmpty(deepLink) && deepLink.equals("PNM_SCHEDULED_JOB_REMINDER")) {
                        showPnmReminderNotification(bundle);
                    } else if (!TextUtils.isEmpty(deepLink) && deepLink.equals("PNM_SCHEDULED_JOB_DELAY")) {
                        showJobReminderNotification(bundle);
                    } else if (!TextUtils.isEmpty(deepLink) && deepLink.equals("CLEAR_NOTIFICATION")) {
                        // CLEAR_NOTIFICATION posts nothing. It cancels the notification recorded
                        // under the metadata's notificationId.
                        clearNotificationsByKey(bundle);
                    } else {
                        showDeepLinkNotification(bundle, false, deepLink, false);
                    }
                }
            }
        } catch (Exception e) {
            // lastUniqueCode is used because uniqueCode is out of scope here. If the failure came
            // before the field was set, it still holds the previous message's id.
            AppLogger.logException(e);
            AppUtils.INSTANCE.sendDeviceHealthStatus(lastUniqueCode, getApplicationContext());
        }
    }

    /**
     * Runs when Firebase issues a new registration token. The token is stored under fcmId and the
     * tracking status is sent again.
     */
    @Override
    public void onNewToken(String token) {
        PrefsHelper.INSTANCE.putString("fcmId", token);
        AppUtils.INSTANCE.sendTrackingStatus(this, true);
    }

    /**
     * Posts a fixed-layout notification with the title and expandedMessage as plain text, and a
     * tap opens MainActivity. onMessageReceived uses it for the scheduled job reminder and delay
     * message types. No ringtone is played by hand; the channel carries approval_notification as
     * its sound.
     */
    public final void showPlainNotification(Bundle bundle) {
        String title = bundle.getString("title");
        String expandedMessage = bundle.getString("expandedMessage");
        String uniqueCode = bundle.getString("uniqueCode");
        String messageType = bundle.getString("messageType");

        // When no partner id is stored, the method logs an exception naming the title and returns
        // without posting.
        if (PrefsHelper.INSTANCE.getPartnerId() == null) {
            AppLogger.logException(new Exception(className + " userId is null for :  " + title));
            return;
        }

        try {

            int notificationId = generateNotificationId();

            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtras(bundle);

            PendingIntent contentIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            RemoteViews smallNotificationView = new RemoteViews(getPackageName(), R.layout.pnm_notification_small);
            RemoteViews bigNotificationView = new RemoteViews(getPackageName(), R.layout.pnm_notification_big);

            Uri defaultSoundUri = Uri.parse("android.resource://" + AppController.instance.getApplicationContext().getPackageName() + "/raw/approval_notification");
            notificationBuilder = createNotificationBuilder("10001");
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setCustomContentView(smallNotificationView);
            notificationBuilder.setCustomBigContentView(bigNotificationView);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setDeleteIntent(createDismissIntent(notificationId, this, messageType, uniqueCode));
            smallNotificationView.setTextViewText(R.id.tv_job_title, title);
            smallNotificationView.setTextViewText(R.id.tv_job_description, expandedMessage);
            bigNotificationView.setTextViewText(R.id.tv_job_title, title);
            bigNotificationView.setTextViewText(R.id.tv_job_description, expandedMessage);


            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // USAGE_ALARM makes the channel sound play on the alarm stream, so it follows the
            // alarm volume rather than the notification volume.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM).build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("10001", "GENERAL NOTIFICATION CHANNEL", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setSound(defaultSoundUri, audioAttributes);
                notificationBuilder.setChannelId("10001");
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            if (notificationManager != null) {
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an auction or bidding notification. For claim auctions it also opens
     * ApprovalNotificationActivity immediately. With isClaimAuction, expandedMessage is split into
     * lines: a subtitle at 0, a city or pickup at 1, an amount at 2 and, for titles containing
     * 'movers only', a vehicle at 3. onMessageReceived always passes true.
     */
    public final void showAuctionNotification(Bundle bundle, Boolean isClaimAuction) {
        String title = bundle.getString("title");
        String expandedMessage = bundle.getString("expandedMessage");
        String messageType = bundle.getString("messageType");
        String uniqueCode = bundle.getString("uniqueCode");
        String deepLink = bundle.getString("deepLink");
        if (PrefsHelper.INSTANCE.getPartnerId() == null) {
            AppLogger.logException(new Exception(className + " userId is null for :  " + title));
            return;
        }
        // The analytics event name depends only on isClaimAuction.
        if (isClaimAuction) {
            AppUtils.INSTANCE.trackHsEvent("MY_AUCTION_PUSH");
        } else {
            AppUtils.INSTANCE.trackHsEvent("MY_CLEANING_OFFERS_PUSH");
        }
        String[] split = new String[4];
        if (isClaimAuction && !TextUtils.isEmpty(expandedMessage)) {
            // On Android the line separator is a single newline. For example, the lines 'Two-room
            // move', 'City A' and '4500' fill tvTitle2, the city and '4500 INR'. A message with
            // fewer lines than the chosen layout reads causes an index exception, which the catch
            // prints, and nothing is posted.
            split = expandedMessage.split(System.lineSeparator());
        }
        try {
            int notificationId = generateNotificationId();
            PendingIntent contentIntent;

            Intent intent;
            // For a claim auction, MY_AUCTION opens ClaimAuctionWebActivity and any other deepLink
            // opens IntercityBiddingWebActivity. Without isClaimAuction, ClaimCleaningWebActivity
            // opens.
            if (isClaimAuction) {
                if (deepLink.equals("MY_AUCTION")) {
                    intent = new Intent(this, ClaimAuctionWebActivity.class);
                } else {
                    intent = new Intent(this, IntercityBiddingWebActivity.class);
                }
            } else {
                intent = new Intent(this, ClaimCleaningWebActivity.class);
            }
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtras(bundle);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            RemoteViews smallNotificationView;
            RemoteViews bigNotificationView;
            // MY_BIDDING uses the intercity layouts. Other deepLinks use the city tempo layouts
            // when the title contains 'movers only' in any case, and the auction layouts
            // otherwise.
            if (deepLink.equals("MY_BIDDING")) {
                smallNotificationView = new RemoteViews(getPackageName(), R.layout.intercity_auction_notification_small);
                bigNotificationView = new RemoteViews(getPackageName(), R.layout.intercity_auction_notification_large);
            } else if (title.toLowerCase().contains("movers only")) {
                smallNotificationView = new RemoteViews(getPackageName(), R.layout.notification_city_tempo_small);
                bigNotificationView = new RemoteViews(getPackageName(), R.layout.notification_city_tempo_large);
            } else {
                smallNotificationView = new RemoteViews(getPackageName(), R.layout.auction_notification_small);
                bigNotificationView = new RemoteViews(getPackageName(), R.layout.auction_notification_large);

            }
            Uri defaultSoundUri;
            // MY_BIDDING plays final_auction_partner_notif, and every other deepLink plays
            // approval_notification, through the builder and the channel.
            if (deepLink.equals("MY_BIDDING")) {
                defaultSoundUri = Uri.parse("android.resource://" + AppController.instance.getApplicationContext().getPackageName() + "/raw/final_auction_partner_notif");
            } else {
                defaultSoundUri = Uri.parse("android.resource://" + AppController.instance.getApplicationContext().getPackageName() + "/raw/approval_notification");
            }
            if (deepLink.equals("MY_ BIDDING")) {
                notificationBuilder = createNotificationBuilder("100015");
            } else {
                notificationBuilder = createNotificationBuilder("10001");
            }

            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setCustomContentView(smallNotificationView);
            notificationBuilder.setCustomBigContentView(bigNotificationView);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setDeleteIntent(createDismissIntent(notificationId, this, messageType, uniqueCode));

            // The movers-only branch shows the subtitle as its title and puts the city line into
            // the pickup field. Only that branch reads the fourth line, the vehicle.
            if (isClaimAuction) {
                if (!title.toLowerCase().contains("movers only")) {
                    smallNotificationView.setTextViewText(R.id.tvTitle1, title);
                    smallNotificationView.setTextViewText(R.id.tvTitle2, split[0].trim());
                    smallNotificationView.setTextViewText(R.id.tvAmount, split[2].trim() + " INR");
                    smallNotificationView.setTextViewText(R.id.tvCity, "" + split[1].trim());

                    bigNotificationView.setTextViewText(R.id.tvTitle1, title);
                    bigNotificationView.setTextViewText(R.id.tvTitle2, split[0].trim());
                    bigNotificationView.setTextViewText(R.id.tvAmount, "Amount : " + split[2].trim() + " INR");
                    bigNotificationView.setTextViewText(R.id.tvCity, "City : " + split[1].trim());
                } else {
                    smallNotificationView.setTextViewText(R.id.tvTitle1, split[0].trim());
                    smallNotificationView.setTextViewText(R.id.tvAmount, split[2].trim() + " INR");
                    smallNotificationView.setTextViewText(R.id.tv_pickup, "" + split[1].trim());

                    bigNotificationView.setTextViewText(R.id.tvTitle1, split[0].trim());
                    bigNotificationView.setTextViewText(R.id.tvAmount, "Amount : " + split[2].trim() + " INR");
                    bigNotificationView.setTextViewText(R.id.tv_pickup, "PICKUP : " + split[1].trim());
                    bigNotificationView.setTextViewText(R.id.tv_vehicle, split[3].trim());
                }
            } else {
                smallNotificationView.setTextViewText(R.id.tvTitle1, title);
                smallNotificationView.setTextViewText(R.id.tvAmount, expandedMessage);

                bigNotificationView.setTextViewText(R.id.tvTitle1, title);
                bigNotificationView.setTextViewText(R.id.tvAmount, expandedMessage);
            }

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM).build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel;
                // On API 26 and up, MY_AUCTION goes to channel 10001 and every other deepLink to
                // channel 100015, named BIDDING. The setChannelId call below replaces the id that
                // was passed to createNotificationBuilder.
                if (deepLink.equals("MY_AUCTION")) {
                    notificationChannel = new NotificationChannel("10001", "GENERAL NOTIFICATION CHANNEL", NotificationManager.IMPORTANCE_HIGH);
                } else {
                    notificationChannel = new NotificationChannel("100015", "BIDDING", NotificationManager.IMPORTANCE_HIGH);
                }
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setSound(defaultSoundUri, audioAttributes);
                if (deepLink.equals("MY_AUCTION")) {
                    notificationBuilder.setChannelId("10001");
                } else {
                    notificationBuilder.setChannelId("100015");
                }
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            if (notificationManager != null) {
                notificationManager.notify(notificationId, notificationBuilder.build());
            }

            // The full-screen activity gets the split fields and the whole bundle. It is started
            // from this service with NEW_TASK, which startActivity requires when called from a
            // context that is not an activity.
            if (isClaimAuction) {
                Intent fullscreenIntent = new Intent(this, ApprovalNotificationActivity.class);
                fullscreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fullscreenIntent.putExtra("tvTitle2", split[0].trim());
                fullscreenIntent.putExtra("amount", split[2].trim());
                fullscreenIntent.putExtra("city", split[1].trim());
                if (title.toLowerCase().contains("movers only")) {
                    fullscreenIntent.putExtra("vehicle", split[3].trim());
                }
                fullscreenIntent.putExtras(bundle);
                startActivity(fullscreenIntent);
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens LeadDetailsWebActivity for the given leadId through showNotification, on channel
     * 100012 and without action buttons. Exceptions are logged rather than printed.
     */
    public void showLeadDetailsNotification(Bundle bundle, String leadId) {
        try {
            String title = bundle.getString("title");
            String expandedMessage = bundle.getString("expandedMessage");

            if (PrefsHelper.INSTANCE.getPartnerId() == null) {
                AppLogger.logException(new Exception(className + " userId is null for :  " + title));
                return;
            }
            Intent intent = new Intent(this, LeadDetailsWebActivity.class);
            intent.putExtra("leadId", leadId);
            intent.putExtras(bundle);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            showNotification(title, expandedMessage, false, false, intent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Picks the activity from deepLink and posts through showNotification. A deepLink whose first
     * three characters are MP4 or PDF, in any case, is an instruction file. The text after a
     * one-character separator becomes the file link, and an analytics event with the media type,
     * link, receive time and stored email is sent. For example 'PDF:abc' gives mediaType 'PDF' and
     * fileLink 'abc', while 'MY_JOBS' gives 'MY_' and opens MainActivity.
     */
    public void showDeepLinkNotification(Bundle bundle, boolean dismiss, String deepLink, boolean newLeadChannel) {
        try {
            String title = bundle.getString("title");
            String expandedMessage = bundle.getString("expandedMessage");

            if (PrefsHelper.INSTANCE.getPartnerId() == null) {
                AppLogger.logException(new Exception(className + " userId is null for :  " + title));
                return;
            }

            Intent intent;
            if (deepLink.equals("")) {
                intent = new Intent(this, MainActivity.class);
            } else {
                // A non-empty deepLink shorter than four characters makes one of these substring
                // calls throw. The catch logs the exception and nothing is posted.
                String mediaType = deepLink.substring(0, 3);
                String mediaLink = deepLink.substring(4);

                // event data
                HashMap<String, String> data = new HashMap<>();
                data.put("mediaType", mediaType);
                data.put("mediaLink", mediaLink);
                data.put("receivedAt", Long.toString(System.currentTimeMillis()));
                data.put("partnerEmail", PreferenceManager.getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).getString("userEmail", ""));

                if (mediaType.equalsIgnoreCase("MP4")) {
                    AppUtils.INSTANCE.trackEvent("PARTNER_INSTRUCTIONS", "MP4_RECEIVED", data);
                    intent = new Intent(this, PartnerInstructionsVideoActivity.class);
                    intent.putExtra("fileLink", mediaLink);
                } else if (mediaType.equalsIgnoreCase("PDF")) {
                    AppUtils.INSTANCE.trackEvent("PARTNER_INSTRUCTIONS", "PDF_RECEIVED", data);
                    intent = new Intent(this, PartnerInstructionsActivity.class);
                    intent.putExtra("fileLink", mediaLink);
                } else if (!TextUtils.isEmpty(deepLink) && deepLink.equals("CLEANING_OFFERS")) {
                    intent = new Intent(this, ClaimCleaningWebActivity.class);
                } else if (!TextUtils.isEmpty(deepLink) && deepLink.equals("MY_BIDDING")) {
                    intent = new Intent(this, IntercityBiddingWebActivity.class);
                } else {
                    intent = new Intent(this, MainActivity.class);
                }
            }
            // The deepLink and the bundle go onto the intent. showNotification later reads
            // messageType and uniqueCode back from the intent's extras.
            intent.putExtra("deepLink", deepLink);

            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtras(bundle);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            showNotification(title, expandedMessage, dismiss, newLeadChannel, intent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Shows a job-delay notification whose countdown is driven by CountdownTask. expandedMessage
     * must have five lines: the title at 0, the lead id at 1, the latitude at 2, the longitude at
     * 3 and the end time in epoch milliseconds at 4. A null expandedMessage fails in split, which
     * runs before the try, so the exception reaches the catch in onMessageReceived.
     */
    public final void showJobReminderNotification(Bundle bundle) {

        String title = bundle.getString("title");
        String expandedMessage = bundle.getString("expandedMessage");
        String messageType = bundle.getString("messageType");
        String uniqueCode = bundle.getString("uniqueCode");

        if (PrefsHelper.INSTANCE.getPartnerId() == null) {
            AppLogger.logException(new Exception(className + " userId is null for :  " + title));
            return;
        }

        String[] split = expandedMessage.split(System.lineSeparator());

        try {

            int notificationId = generateNotificationId();

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("leadId", split[1]);
            intent.putExtras(bundle);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent contentIntent;

            // allows you to modify the PendingIntent from outside your application
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            RemoteViews smallNotificationView = new RemoteViews(getPackageName(), R.layout.notification_pnm_new_lead_small);
            RemoteViews bigNotificationView = new RemoteViews(getPackageName(), R.layout.notification_pnm_job_delay);

            Uri defaultSoundUri = Uri.parse("android.resource://" + AppController.instance.getApplicationContext().getPackageName() + "/raw/new_alert");

            // The small view's title and description are fixed strings. Only the big view shows
            // lines from the message.
            smallNotificationView.setTextViewText(R.id.tv_job_title, "Example Relocation Services");
            smallNotificationView.setTextViewText(R.id.tv_job_description, "+ Job reminder!");

            bigNotificationView.setTextViewText(R.id.tvTitle1, split[0]);

            String lat = split[2].trim();
            String lng = split[3].trim();
            // For example, an end time 125,000 ms ahead gives timeDelta 125, and 125 / 60 = 2 plus
            // 1 gives 3 minutes in minutesHolder, which CountdownTask receives.
            final Double endTime = Double.valueOf(split[4]);

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + lat + "," + lng));

            PendingIntent mapPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mapPendingIntent = PendingIntent.getActivity(this, generateNotificationId(), mapIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                mapPendingIntent = PendingIntent.getActivity(this, generateNotificationId(), mapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            bigNotificationView.setOnClickPendingIntent(R.id.tv_location, mapPendingIntent);

            String channelId = "100016";

            notificationBuilder = createNotificationBuilder(channelId);

            // decrease the stored "time" value on every launch
            int minutes = PreferenceManager
                    .getDefaultSharedPreferences(PrefsHelper.INSTANCE.getContext()).
                    getInt("time", 30) - 1;

            PrefsHelper.INSTANCE.putInt("time", minutes);

            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setCustomContentView(smallNotificationView);
            notificationBuilder.setCustomBigContentView(bigNotificationView);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setOngoing(true);
            // Alerting only once keeps the minute-by-minute updates from the countdown from
            // sounding or vibrating again.
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setContentIntent(contentIntent);

            final Timer timer = new Timer();

            // minutes left until the end time
            int timeDelta = (int) ((endTime - System.currentTimeMillis()) / 1000);

            final int[] minutesHolder = {(timeDelta / 60) + 1};

            // This dismiss broadcast is built here, without the notification_cancelled action that
            // createDismissIntent sets. It carries notificationId as an extra.
            Intent buttonIntent = new Intent(getApplicationContext(), NotificationDismissBroadcastReceiver.class);
            buttonIntent.putExtra("messageType", messageType);
            buttonIntent.putExtra("uniqueCode", uniqueCode);
            buttonIntent.putExtra("notificationId", notificationId);

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(this, notificationId, buttonIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(this, notificationId, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            notificationBuilder.setDeleteIntent(pendingIntent);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM).build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "GENERAL NOTIFICATION CHANNEL THREE", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setSound(defaultSoundUri, audioAttributes);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            // the notification is posted and updated by the countdown task
            if (minutesHolder[0] > 0) {
                timer.scheduleAtFixedRate(new CountdownTask(this, minutesHolder, timer, notificationId, bigNotificationView), 1000, 60000);
            } else {
                // With no minutes left, the timer is cancelled and this notification is never
                // posted.
                timer.cancel();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Posts an exclusive or packers-and-movers offer with accept and reject buttons. It plays a
     * sound chosen from leadType and deepLink, vibrates, and starts
     * ExclusiveApprovalNotificationActivity directly. The texts are filled in after a first post,
     * and the notification is posted again under the same id at the end.
     */
    public final void showExclusiveNotification(Bundle bundle) {
        int notificationId = generateNotificationId();

        String title = bundle.getString("title");
        String expandedMessage = bundle.getString("expandedMessage");
        String messageType = bundle.getString("messageType");
        String uniqueCode = bundle.getString("uniqueCode");
        String serviceDate = bundle.getString("serviceDate");
        String serviceSlot = bundle.getString("serviceSlot");
        String amount = bundle.getString("amount");
        String streetAddress = bundle.getString("streetAddress");
        String locality = bundle.getString("locality");
        String services = bundle.getString("services");
        String expiresAt = bundle.getString("expiresAt");
        String leadType = bundle.getString("leadType");
        // The street address and locality are joined with a space, and either part may be missing,
        // so '12 Main Rd' with no locality gives '12 Main Rd '.
        String address = (streetAddress == null ? "" : streetAddress + " ") + (locality == null ? "" : locality);
        String firebaseKey = bundle.getString("firebaseKey");

        // With a firebaseKey, the new id is recorded in notificationIdMap and the map is saved, so
        // a later CLEAR_NOTIFICATION message can cancel this notification. This runs before the
        // partner id check, so the entry is saved even when nothing is posted.
        if (!TextUtils.isEmpty(firebaseKey)) {
            Gson g = new Gson();
            notificationIdMap.put(firebaseKey, "" + notificationId);
            String json = g.toJson(notificationIdMap);
            PrefsHelper.INSTANCE.putString("pref_key_notifications", json);
        }
        String fromAddress = bundle.getString("fromAddress");
        String toAddress = bundle.getString("toAddress");
        String vehicleType = bundle.getString("vehicleType");
        String bhkType = bundle.getString("bhkType");
        String deepLink = bundle.getString("deepLink");
        String relocationType = bundle.getString("relocationType");
        String addOn = bundle.getString("addOn");
        if (PrefsHelper.INSTANCE.getPartnerId() == null) {
            AppLogger.logException(new Exception(className + " userId is null for :  " + title));
            return;
        }

        long duration;
        try {
            // As in TYPE4 and TYPE5, a missing or non-numeric expiresAt becomes 20.
            duration = Long.parseLong(expiresAt);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            duration = 20;
        }
        bundle.putLong("currentTimeInFuture", duration);

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews bigRemoteView;
        // Both packers-and-movers deepLinks use the packers-and-movers big layout; the deepLink is
        // compared ignoring case.
        if (deepLink.equalsIgnoreCase("EXCLUSIVE_PACKERS_MOVERS_OFFER") || deepLink.equalsIgnoreCase("PACKERS_MOVERS_OFFERS")) {
            bigRemoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.exclusive_notification_big_layout_pnm);
        } else {
            bigRemoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.exclusive_notification_big_layout);
        }

        RemoteViews smallRemoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.exclusive_notification_small_layout);

        // Fanout packers-and-movers offers get the fixed 'New Job Alert!' title and show the
        // services in the small view.
        if ("PACKERS_MOVERS_OFFERS".equals(deepLink)) {
            bigRemoteView.setTextViewText(R.id.tvJobTitle, "New Job Alert!");
            smallRemoteView.setTextViewText(R.id.tvTitle, "New Job Alert!");
            smallRemoteView.setTextViewText(R.id.tvCleaningJobDes, services);
        }
        bundle.putInt("notificationId", notificationId);
        bundle.putLong("currentTimeInFuture", duration);

        // notifyIntent serves as the first content intent and as the full-screen intent, and it is
        // also started directly below. Its time-based data URI keeps request code 0 from matching
        // an earlier PendingIntent.
        Intent notifyIntent = new Intent(AppController.instance.getApplicationContext(), ExclusiveApprovalNotificationActivity.class);
        notifyIntent.setData(Uri.parse("content://" + Calendar.getInstance().getTimeInMillis()));
        notifyIntent.putExtra("bundle", bundle);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        }

        notificationBuilder = createNotificationBuilder("100014");
        notificationBuilder.setCustomContentView(smallRemoteView);
        notificationBuilder.setCustomBigContentView(bigRemoteView);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);

        notificationBuilder.setContentIntent(contentIntent);
        if (!TextUtils.isEmpty(firebaseKey)) {
            bundle.putString("firebaseKey", firebaseKey);
        }

        // Only PACKERS_MOVERS_OFFERS sends the whole bundle with its dismiss broadcast. The other
        // offers use the plain dismiss intent.
        if (deepLink.equals("PACKERS_MOVERS_OFFERS")) {
            notificationBuilder.setDeleteIntent(createExclusiveDismissIntent(notificationId, this, messageType, uniqueCode, bundle));
        } else {
            notificationBuilder.setDeleteIntent(createDismissIntent(notificationId, this, messageType, uniqueCode));
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel 100014 is created once, with no sound, because the offer sound is played
            // below as a ringtone. setChannelId is reached only when the channel is created;
            // otherwise the builder already has 100014.
            if (getApplicationContext().getSystemService(NotificationManager.class).getNotificationChannel("100014") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("100014", "EXCLUSIVE", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setSound(null, null);
                if (notificationManager != null) {
                    notificationBuilder.setChannelId("100014");
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        if (notificationManager != null) {
            try {
                // The fanout sound is the default and HS_CLEANING_LEAD selects exclusive. Both
                // packers-and-movers deepLinks override either choice. A null leadType throws
                // inside this try, so no sound plays but the notification is still posted.
                Uri sound = Uri.parse("android.resource://" + AppController.instance.getApplicationContext().getPackageName() + "/raw/fanout");
                if (leadType.equals("HS_CLEANING_LEAD")) {
                    sound = Uri.parse("android.resource://" + AppController.instance.getApplicationContext().getPackageName() + "/raw/exclusive");
                }
                if (deepLink.equalsIgnoreCase("EXCLUSIVE_PACKERS_MOVERS_OFFER")) {
                    sound = Uri.parse("android.resource://" + AppController.instance.getApplicationContext().getPackageName() + "/raw/pnm_offer_exclusive");
                } else if (deepLink.equalsIgnoreCase("PACKERS_MOVERS_OFFERS")) {
                    sound = Uri.parse("android.resource://" + AppController.instance.getApplicationContext().getPackageName() + "/raw/pnm_offer_fanout");
                }
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), sound);
                ringtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
            notificationManager.notify(notificationId, notificationBuilder.build());

        }
        // A non-empty serviceDate must be numeric here. A bad value throws out of this method
        // after the first post. formatShortDateTime returns the date at index 0, to which the
        // current year is appended, and the time at index 1.
        String[] serviceDateAndTime = new String[]{};
        if (!TextUtils.isEmpty(bundle.getString("serviceDate"))) {
            long serviceDateLong = Long.parseLong(bundle.getString("serviceDate"));
            serviceDateAndTime = AppUtils.INSTANCE.formatShortDateTime(serviceDateLong);
        }

        if (serviceDateAndTime.length > 0) {
            String date = serviceDateAndTime[0] + " " + Calendar.getInstance().get(Calendar.YEAR);
            String time = serviceDateAndTime[1];
            bigRemoteView.setTextViewText(R.id.tvdate, date);
            bigRemoteView.setTextViewText(R.id.tvTime, time);
        }

        // When fromAddress is present it replaces the street and locality address in tvAddress.
        // toAddress fills the second address line.
        if (!TextUtils.isEmpty(address)) {
            bigRemoteView.setTextViewText(R.id.tvAddress, "" + address);
        }
        if (!TextUtils.isEmpty(fromAddress)) {
            bigRemoteView.setTextViewText(R.id.tvAddress, "" + fromAddress);
        }

        if (!TextUtils.isEmpty(toAddress)) {
            bigRemoteView.setTextViewText(R.id.tvAddress1, "" + toAddress);
        }
        // For Intra City and Movers Only relocations, the second row shows the add-on instead of a
        // destination, or is hidden when there is no add-on.
        if ("Intra City".equalsIgnoreCase(relocationType) || "Movers Only".equalsIgnoreCase(relocationType)) {
            if (TextUtils.isEmpty(addOn)) {
                bigRemoteView.setViewVisibility(R.id.llAddress1, View.GONE);
            } else {
                bigRemoteView.setTextViewText(R.id.tvTo, "Add On");
                bigRemoteView.setTextViewText(R.id.tvAddress1, addOn);
                bigRemoteView.setTextViewCompoundDrawables(R.id.tvTo, R.drawable.ic_add_circle_outline_red, 0, 0, 0);
            }
        }


        // leadType maps to a job label, and any type not listed shows 'New Job'.
        if (!TextUtils.isEmpty(leadType)) {
            String jobType = "New Job";
            switch (leadType) {
                case "HS_CLEANING_LEAD":
                    jobType = "New Cleaning Job";
                    break;
                case "HS_LEGALDOCUMENT_LEAD":
                    jobType = "New Legal Document Job";
                    break;
                case "HS_ELECTRICIAN_LEAD":
                    jobType = "New Electrician Job";
                    break;
                case "HS_SALESDOCUMENT_LEAD":
                    jobType = "New Sales Document Job";
                    break;
                case "HOME_STORE_LEAD":
                    jobType = "New Packers & Movers Job";
                    break;
                case "HS_PAINTING_LEAD":
                    jobType = "New Painting Job";
                    break;
                case "HS_PLUMBING_LEAD":
                    jobType = "New Plumbing Job";
                    break;
                case "HS_PESTCONTROL_LEAD":
                    jobType = "New Pest Control Job";
                    break;
                case "HS_SANITIZATION_LEAD":
                    jobType = "New Sanitization Job";
                    break;
                case "HS_CARPENTRY_LEAD":
                    jobType = "New Carpentry Job";
                    break;
                case "HS_RENOVATION_LEAD":
                    jobType = "New Renovation Job";
                    break;
                case "HS_INTERIOR_LEAD":
                    jobType = "New Interior Job";
                    break;
                case "HS_SERVICEREPAIR_LEAD":
                    jobType = "New Service Repair Job";
                    break;
            }
            bigRemoteView.setTextViewText(R.id.tvCleaningJob, "" + jobType);
        }

        // For packers-and-movers offers, the service slot replaces the time and the amount
        // replaces the job label, so an amount of '2500' shows as 'Amount: 2500 INR'.
        if (deepLink.equalsIgnoreCase("EXCLUSIVE_PACKERS_MOVERS_OFFER") || deepLink.equalsIgnoreCase("PACKERS_MOVERS_OFFERS")) {

            bigRemoteView.setTextViewText(R.id.tvTime, serviceSlot);
            bigRemoteView.setTextViewText(R.id.tvCleaningJob, "Amount: " + amount + " INR");
        }
        // tvCleaningJobDes is written in order: services (only when serviceDate is set), then
        // vehicleType, then bhkType. The last non-empty value is the one shown.
        if (!TextUtils.isEmpty(serviceDate)) {
            bigRemoteView.setTextViewText(R.id.tvCleaningJobDes, "" + services);
        }
        if (!TextUtils.isEmpty(serviceDate)) {
            smallRemoteView.setTextViewText(R.id.tvCleaningJobDes, "" + services);
        }
        if (!TextUtils.isEmpty(vehicleType)) {
            bigRemoteView.setTextViewText(R.id.tvCleaningJobDes, "" + vehicleType);
        }
        if (!TextUtils.isEmpty(bhkType)) {
            bigRemoteView.setTextViewText(R.id.tvCleaningJobDes, "" + bhkType);
        }

        // The expiry shown is index 1 of the formatted duration, so expiresAt is formatted the
        // same way as serviceDate, as a timestamp.
        String[] leadsTimer = AppUtils.INSTANCE.formatShortDateTime(duration);
        if (leadsTimer.length > 1) {
            bigRemoteView.setTextViewText(R.id.tvOfferExpire, "" + leadsTimer[1]);
        }
        // isFrom is added to the bundle that the reject and accept broadcasts below carry.
        bundle.putBoolean("isFrom", true);


        // The reject and accept broadcasts share request code notificationId and differ only by
        // action, deny or allow, so they stay separate PendingIntents.
        Intent denyButtonIntent = new Intent(getApplicationContext(), NotificationActionForReceiver.class);
        denyButtonIntent.setAction("deny");
        denyButtonIntent.putExtra("bundle", bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent denyIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationId, denyButtonIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            bigRemoteView.setOnClickPendingIntent(R.id.btnRejectt, denyIntent);
        } else {
            PendingIntent denyIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationId, denyButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            bigRemoteView.setOnClickPendingIntent(R.id.btnRejectt, denyIntent);
        }

        Intent allowButtonIntent = new Intent(getApplicationContext(), NotificationActionForReceiver.class);
        allowButtonIntent.setAction("allow");
        allowButtonIntent.putExtra("bundle", bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent allowIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationId, allowButtonIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            bigRemoteView.setOnClickPendingIntent(R.id.btnAcceptt, allowIntent);
        } else {
            PendingIntent allowIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationId, allowButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            bigRemoteView.setOnClickPendingIntent(R.id.btnAcceptt, allowIntent);
        }


        // All three branches open ExclusiveApprovalNotificationActivity immediately. Only the
        // builder calls and their order differ, and the oldest branch builds a BigTextStyle from
        // title and expandedMessage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The full-screen intent keeps the first content intent. The tap target is replaced
            // further down by the back-stack PendingIntent.
            notificationBuilder.setFullScreenIntent(contentIntent, true);
            notificationBuilder.setCustomContentView(smallRemoteView);
            notificationBuilder.setCustomBigContentView(bigRemoteView);
            NotificationCompat.Style customStyle = new NotificationCompat.DecoratedCustomViewStyle();
            notificationBuilder.setStyle(customStyle);
            startActivity(notifyIntent);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            notificationBuilder.setCustomContentView(smallRemoteView);
            notificationBuilder.setCustomBigContentView(bigRemoteView);
            NotificationCompat.Style customStyle = new NotificationCompat.DecoratedCustomViewStyle();
            notificationBuilder.setStyle(customStyle);
            notificationBuilder.setFullScreenIntent(contentIntent, true);
            startActivity(notifyIntent);
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            notificationBuilder.setFullScreenIntent(contentIntent, true);
            bigTextStyle.bigText(expandedMessage);
            notificationBuilder.setStyle(bigTextStyle);
            startActivity(notifyIntent);
        }

        // back-stack pending intent for the notification tap
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntent(notifyIntent);
        PendingIntent resultPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        notificationBuilder.setContentIntent(resultPendingIntent);

        Notification notification = notificationBuilder.build();
        // vibrateForRingerMode vibrates separately from the channel, which also has vibration
        // enabled.
        vibrateForRingerMode();
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts a fanout offer. It follows the same flow as showExclusiveNotification but uses channel
     * 100017 and the fanout sound, always attaches the dismiss intent that carries the bundle, and
     * records no firebaseKey. The bundle goes onto notifyIntent twice: as the intent's own extras
     * and as the nested 'bundle' extra.
     */
    public final void showFanoutNotification(Bundle bundle) {
        int notificationId = generateNotificationId();

        String title = bundle.getString("title");
        String messageType = bundle.getString("messageType");
        String uniqueCode = bundle.getString("uniqueCode");
        String serviceDate = bundle.getString("serviceDate");
        String streetAddress = bundle.getString("streetAddress");
        String locality = bundle.getString("locality");
        String services = bundle.getString("services");
        String expandedMessage = bundle.getString("expandedMessage");
        String expiresAt = bundle.getString("expiresAt");
        String leadType = bundle.getString("leadType");
        String address = (streetAddress == null ? "" : streetAddress + " ") + (locality == null ? "" : locality);

        if (PrefsHelper.INSTANCE.getPartnerId() == null) {
            AppLogger.logException(new Exception(className + " userId is null for :  " + title));
            return;
        }

        long duration;
        try {
            duration = Long.parseLong(expiresAt);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            duration = 20;
        }
        bundle.putLong("currentTimeInFuture", duration);
        bundle.putBoolean("isFrom", true);

        Intent notifyIntent = new Intent(this, ExclusiveApprovalNotificationActivity.class);
        notifyIntent.setAction(Intent.ACTION_MAIN);
        notifyIntent.setData(Uri.parse("content://" + Calendar.getInstance().getTimeInMillis()));
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifyIntent.putExtras(bundle);
        notifyIntent.putExtra("bundle", bundle);

        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Here the content intent uses notificationId as its request code, where
            // showExclusiveNotification uses 0.
            contentIntent = PendingIntent.getActivity(this, notificationId, notifyIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(this, notificationId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        RemoteViews bigRemoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.fanout_notification_big_layout);
        RemoteViews smallRemoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.fanout_notification_small_layout);

        notificationBuilder = createNotificationBuilder("100017");
        notificationBuilder.setCustomContentView(smallRemoteView);
        notificationBuilder.setCustomBigContentView(bigRemoteView);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setDeleteIntent(createExclusiveDismissIntent(notificationId, this, messageType, uniqueCode, bundle));

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel 100017 is created once, silent, because the fanout sound is played below as
            // a ringtone.
            if (getApplicationContext().getSystemService(NotificationManager.class).getNotificationChannel("100017") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("100017", "FANOUT", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setSound(null, null);
                notificationBuilder.setChannelId("100017");
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }
        if (notificationManager != null) {
            try {
                Uri sound = Uri.parse("android.resource://" + AppController.instance.getApplicationContext().getPackageName() + "/raw/fanout");
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), sound);
                ringtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
        // A missing or non-numeric serviceDate leaves the date and time empty.
        String serviceDateAndTime[] = new String[]{};
        try {
            long serviceDateLong = Long.parseLong(bundle.getString("serviceDate"));
            serviceDateAndTime = AppUtils.INSTANCE.formatShortDateTime(serviceDateLong);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (serviceDateAndTime.length > 0) {
            String date = serviceDateAndTime[0] + " " + Calendar.getInstance().get(Calendar.YEAR);
            String time = serviceDateAndTime[1];
            bigRemoteView.setTextViewText(R.id.tvdate, date);
            bigRemoteView.setTextViewText(R.id.tvTime, time);
        }

        if (!TextUtils.isEmpty(address)) {
            bigRemoteView.setTextViewText(R.id.tvAddress, address);
        }

        if (!TextUtils.isEmpty(leadType)) {
            String jobType = "New Job";
            switch (leadType) {
                case "HS_CLEANING_LEAD":
                    jobType = "New Cleaning Job";
                    break;
                case "HS_LEGALDOCUMENT_LEAD":
                    jobType = "New Legal Document Job";
                    break;
                case "HS_ELECTRICIAN_LEAD":
                    jobType = "New Electrician Job";
                    break;
                case "HS_SALESDOCUMENT_LEAD":
                    jobType = "New Sales Document Job";
                    break;
                case "HOME_STORE_LEAD":
                    jobType = "New Packers & Movers Job";
                    break;
                case "HS_PAINTING_LEAD":
                    jobType = "New Painting Job";
                    break;
                case "HS_PLUMBING_LEAD":
                    jobType = "New Plumbing Job";
                    break;
                case "HS_PESTCONTROL_LEAD":
                    jobType = "New Pest Control Job";
                    break;
                case "HS_SANITIZATION_LEAD":
                    jobType = "New Sanitization Job";
                    break;
                case "HS_CARPENTRY_LEAD":
                    jobType = "New Carpentry Job";
                    break;
                case "HS_RENOVATION_LEAD":
                    jobType = "New Renovation Job";
                    break;
                case "HS_INTERIOR_LEAD":
                    jobType = "New Interior Job";
                    break;
                case "HS_SERVICEREPAIR_LEAD":
                    jobType = "New Service Repair Job";
                    break;
            }
            bigRemoteView.setTextViewText(R.id.tvCleaningJob, jobType);
        }

        if (!TextUtils.isEmpty(serviceDate)) {
            bigRemoteView.setTextViewText(R.id.tvCleaningJobDes, "" + services);
        }
        if (!TextUtils.isEmpty(serviceDate)) {
            smallRemoteView.setTextViewText(R.id.tvCleaningJobDes, "" + services);
        }
        // The id goes into the bundle that the reject and accept broadcasts below carry.
        bundle.putInt("notificationId", notificationId);

        Intent denyButtonIntent = new Intent(getApplicationContext(), NotificationActionForReceiver.class);
        denyButtonIntent.setAction("deny");
        denyButtonIntent.putExtra("bundle", bundle);

        PendingIntent denyIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            denyIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationId, denyButtonIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            bigRemoteView.setOnClickPendingIntent(R.id.btnRejecttt, denyIntent);
        } else {
            denyIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationId, denyButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            bigRemoteView.setOnClickPendingIntent(R.id.btnRejecttt, denyIntent);
        }

        Intent allowButtonIntent = new Intent(getApplicationContext(), NotificationActionForReceiver.class);
        allowButtonIntent.setAction("allow");
        allowButtonIntent.putExtra("bundle", bundle);

        PendingIntent allowIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            allowIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationId, allowButtonIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            bigRemoteView.setOnClickPendingIntent(R.id.btnAccepttt, allowIntent);
        } else {
            allowIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationId, allowButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            bigRemoteView.setOnClickPendingIntent(R.id.btnAccepttt, allowIntent);
        }


        // As in showExclusiveNotification, every version branch starts
        // ExclusiveApprovalNotificationActivity immediately and sets the full-screen intent. They
        // differ only in call order and in the style used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            notificationBuilder.setFullScreenIntent(contentIntent, true);
            notificationBuilder.setCustomContentView(smallRemoteView);
            notificationBuilder.setCustomBigContentView(bigRemoteView);
            NotificationCompat.Style customStyle = new NotificationCompat.DecoratedCustomViewStyle();
            notificationBuilder.setStyle(customStyle);
            startActivity(notifyIntent);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            notificationBuilder.setCustomContentView(smallRemoteView);
            notificationBuilder.setCustomBigContentView(bigRemoteView);
            NotificationCompat.Style customStyle = new NotificationCompat.DecoratedCustomViewStyle();
            notificationBuilder.setStyle(customStyle);
            notificationBuilder.setFullScreenIntent(contentIntent, true);
            startActivity(notifyIntent);
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            notificationBuilder.setFullScreenIntent(contentIntent, true);
            bigTextStyle.bigText(expandedMessage);
            notificationBuilder.setStyle(bigTextStyle);
            startActivity(notifyIntent);
        }

        // back-stack pending intent for the notification tap
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntent(notifyIntent);
        PendingIntent resultPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        notificationBuilder.setContentIntent(resultPendingIntent);

        Notification notification = notificationBuilder.build();
        vibrateForRingerMode();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Posts a packers-and-movers new-lead or reschedule notification on channel 100016.
     * expandedMessage is read as six lines: the headline at 0, the lead id at 1 and the relocation
     * type at 2, then texts at 3, 4 and 5 placed in tvTitle2, tvTitle3 and tvTitle1. With fewer
     * lines, an index exception is printed by the catch and nothing is posted.
     */
    public final void showNewLeadNotification(Bundle bundle, String deepLink) {
        String title = bundle.getString("title");
        String expandedMessage = bundle.getString("expandedMessage");
        String messageType = bundle.getString("messageType");
        String uniqueCode = bundle.getString("uniqueCode");

        if (PrefsHelper.INSTANCE.getPartnerId() == null) {
            AppLogger.logException(new Exception(className + " userId is null for :  " + title));
            return;
        }

        String[] split = new String[5];
        if ((deepLink.equals("PNM_PARTNER_NEW_LEAD") || deepLink.equals("PNM_SCHEDULED_JOB_RESCHEDULE")) && !TextUtils.isEmpty(expandedMessage)) {
            split = expandedMessage.split(System.lineSeparator());
        }
        try {

            int notificationId = generateNotificationId();
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("leadId", split[1]);
            intent.putExtras(bundle);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent contentIntent;

            // allows you to modify the PendingIntent from outside your application
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            RemoteViews smallNotificationView = null;
            RemoteViews bigNotificationView = null;

            if (deepLink.equals("PNM_PARTNER_NEW_LEAD") || deepLink.equals("PNM_SCHEDULED_JOB_RESCHEDULE")) {
                smallNotificationView = new RemoteViews(getPackageName(), R.layout.notification_pnm_new_lead_small);
                bigNotificationView = new RemoteViews(getPackageName(), R.layout.notification_pnm_new_lead_large);
            }

            Uri defaultSoundUri = Uri.parse("android.resource://" + AppController.instance.getApplicationContext().getPackageName() + "/raw/new_alert");

            notificationBuilder = createNotificationBuilder("100016");
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setCustomContentView(smallNotificationView);
            notificationBuilder.setCustomBigContentView(bigNotificationView);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setDeleteIntent(createDismissIntent(notificationId, this, messageType, uniqueCode));

            if (deepLink.equals("PNM_PARTNER_NEW_LEAD") || deepLink.equals("PNM_SCHEDULED_JOB_RESCHEDULE")) {
                smallNotificationView.setTextViewText(R.id.tv_job_title, "Example Relocation Services");
                String description = "+ " + split[0].trim();
                // Reschedules show the headline after two spaces, while new leads show it after '+
                // '.
                if (deepLink.equals("PNM_SCHEDULED_JOB_RESCHEDULE")) {
                    description = "  " + split[0].trim();
                }
                smallNotificationView.setTextViewText(R.id.tv_job_description, description);

                bigNotificationView.setTextViewText(R.id.tvTitle1, split[5].trim());
                bigNotificationView.setTextViewText(R.id.tvTitle2, split[3].trim());
                bigNotificationView.setTextViewText(R.id.tvTitle3, split[4].trim());

                // A relocation type of 'movers only', in any case, adds an icon to tvTitle3.
                if (split[2].trim().equalsIgnoreCase("movers only")) {
                    bigNotificationView.setTextViewCompoundDrawables(R.id.tvTitle3, R.drawable.ic_action_name, 0, 0, 0);
                }
                bigNotificationView.setTextViewText(R.id.tvTitle4, split[2].trim());

            } else {
                smallNotificationView.setTextViewText(R.id.tvTitle1, title);
                smallNotificationView.setTextViewText(R.id.tvAmount, expandedMessage);

                bigNotificationView.setTextViewText(R.id.tvTitle1, title);
                bigNotificationView.setTextViewText(R.id.tvAmount, expandedMessage);
            }

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM).build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel;
                notificationChannel = new NotificationChannel("100016", "GENERAL NOTIFICATION CHANNEL THREE", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setSound(defaultSoundUri, audioAttributes);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            if (notificationManager != null) {
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a packers-and-movers job reminder on channel 100016. expandedMessage is read as six
     * lines: the description at 0, the lead id at 1 (also shown as tvTitle2), the latitude at 2,
     * the longitude at 3, tvTitle1 at 4 and tvTitle3 at 5. A null expandedMessage fails in split,
     * which runs before the try.
     */
    public final void showPnmReminderNotification(Bundle bundle) {
        String title = bundle.getString("title");
        String expandedMessage = bundle.getString("expandedMessage");

        String messageType = bundle.getString("messageType");
        String uniqueCode = bundle.getString("uniqueCode");

        if (PrefsHelper.INSTANCE.getPartnerId() == null) {
            AppLogger.logException(new Exception(className + " userId is null for :  " + title));
            return;
        }

        String[] split = expandedMessage.split(System.lineSeparator());

        try {

            int notificationId = generateNotificationId();

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("leadId", split[1]);
            intent.putExtras(bundle);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent contentIntent;

            // allows you to modify the PendingIntent from outside your application
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            } else {
                contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            RemoteViews smallNotificationView = new RemoteViews(getPackageName(), R.layout.notification_pnm_new_lead_small);
            RemoteViews bigNotificationView = new RemoteViews(getPackageName(), R.layout.notification_pnm_job_reminder_large);
            Uri defaultSoundUri = Uri.parse("android.resource://" + AppController.instance.getApplicationContext().getPackageName() + "/raw/new_alert");

            smallNotificationView.setTextViewText(R.id.tv_job_title, "Example Relocation Services");

            String description = "+ " + split[0].trim();
            smallNotificationView.setTextViewText(R.id.tv_job_description, description);

            bigNotificationView.setTextViewText(R.id.tvTitle1, split[4].trim());
            bigNotificationView.setTextViewText(R.id.tvTitle2, split[1].trim());
            bigNotificationView.setTextViewText(R.id.tvTitle3, split[5].trim());

            // The trimmed coordinates form a geo URI that opens a maps search, attached to
            // tv_location.
            String lat = split[2].trim();
            String lng = split[3].trim();
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + lat + "," + lng));
            PendingIntent mapPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mapPendingIntent = PendingIntent.getActivity(this, generateNotificationId(), mapIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                mapPendingIntent = PendingIntent.getActivity(this, generateNotificationId(), mapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            bigNotificationView.setOnClickPendingIntent(R.id.tv_location, mapPendingIntent);

            notificationBuilder = createNotificationBuilder("100016");
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setCustomContentView(smallNotificationView);
            notificationBuilder.setCustomBigContentView(bigNotificationView);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setDeleteIntent(createDismissIntent(notificationId, this, messageType, uniqueCode));

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM).build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel;
                notificationChannel = new NotificationChannel("100016", "GENERAL NOTIFICATION CHANNEL THREE", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setSound(defaultSoundUri, audioAttributes);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            if (notificationManager != null) {
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a standard text notification that opens the given intent. With newLeadChannel it uses
     * channel 100016 and new_alert; otherwise it uses channel 100012 and the system default
     * notification sound. The intent must carry extras, because messageType and uniqueCode are
     * read from them for the dismiss broadcast.
     */
    public final void showNotification(String title, String description, boolean dismiss, boolean newLeadChannel, Intent intent) {

        Bundle bundle = intent.getExtras();
        String messageType = bundle.getString("messageType");
        String uniqueCode = bundle.getString("uniqueCode");

        int notificationId = generateNotificationId();

        PendingIntent contentIntent;
        // allows you to modify the PendingIntent from outside your application
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri sound;

        if (newLeadChannel) {
            sound = Uri.parse("android.resource://" + AppController.instance.getApplicationContext().getPackageName() + "/raw/new_alert");

            notificationBuilder = createNotificationBuilder("100016");
        } else {
            // DEFAULT_NOTIFICATION_URI follows whatever default notification sound the user has
            // chosen.
            sound = Settings.System.DEFAULT_NOTIFICATION_URI;
            notificationBuilder = createNotificationBuilder("100012");
        }

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(description);
        notificationBuilder.setSound(sound);
        notificationBuilder.setContentIntent(contentIntent);


        notificationBuilder.setDeleteIntent(createDismissIntent(notificationId, this, messageType, uniqueCode));
        // Case-sensitive. Titles containing 'reminder' try the banner image from 'bannerImg' and
        // fall back to the BigTextStyle text form when the download returns null.
        if (title.contains("reminder")) {
            Bitmap downloadedBitmap = AppUtils.INSTANCE.downloadBitmap(bundle.getString("bannerImg"));
            if (downloadedBitmap == null) {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(title);
                bigTextStyle.bigText(description);
                notificationBuilder.setStyle(bigTextStyle);
            } else {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(downloadedBitmap).setSummaryText(description);
                notificationBuilder.setStyle(bigPictureStyle);
            }
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(description);
            notificationBuilder.setStyle(bigTextStyle);
        }


        // Both actions fire the content intent, so Accept and Reject open the same screen.
        if (dismiss) {
            notificationBuilder.addAction(android.R.drawable.stat_sys_download_done, "Accept", contentIntent);
            notificationBuilder.addAction(android.R.drawable.stat_sys_download_done, "Reject", contentIntent);
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel;

            if (newLeadChannel) {
                notificationChannel = new NotificationChannel("100016", "GENERAL NOTIFICATION CHANNEL THREE", NotificationManager.IMPORTANCE_HIGH);
            } else {
                notificationChannel = new NotificationChannel("100012", "GENERAL NOTIFICATION CHANNEL TWO", NotificationManager.IMPORTANCE_HIGH);
            }

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setSound(sound, audioAttributes);

            if (newLeadChannel) {
                notificationBuilder.setChannelId("100016");
            } else {
                notificationBuilder.setChannelId("100012");
            }

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());

        }
    }


    /**
     * Builds the broadcast sent to NotificationDismissBroadcastReceiver when the user clears a
     * notification. Because the request code is the notification id, FLAG_UPDATE_CURRENT rewrites
     * only the extras of a dismiss intent made earlier for that same id.
     * createExclusiveDismissIntent builds an equal intent for the same id, so whichever of the two
     * is created later sets the extras.
     */
    public PendingIntent createDismissIntent(int notificationId, Context context, String message, String uniqueCode) {
        Intent dismissIntent = new Intent(context, NotificationDismissBroadcastReceiver.class);
        dismissIntent.putExtra("messageType", message);
        dismissIntent.putExtra("uniqueCode", uniqueCode);
        dismissIntent.setAction("notification_cancelled");
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, notificationId, dismissIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            pendingIntent = PendingIntent.getBroadcast(context, notificationId, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        }
        return pendingIntent;
    }

    /**
     * Maps a redirect name, ignoring case, to an activity intent, so 'leaddetails' opens
     * LeadDetailsWebActivity. Unknown names, including the empty string, open MainActivity. A null
     * name throws, because equalsIgnoreCase is called on it.
     */
    public final Intent intentForRedirect(String redirectTo) {
        Intent intent;
        if (redirectTo.equalsIgnoreCase("ClaimAuction")) {
            intent = new Intent(this, ClaimAuctionWebActivity.class);
        } else if (redirectTo.equalsIgnoreCase("ClaimCleaning")) {
            intent = new Intent(this, ClaimCleaningWebActivity.class);
        } else if (redirectTo.equalsIgnoreCase("ExclusiveApproval")) {
            intent = new Intent(this, ExclusiveApprovalNotificationActivity.class);
        } else if (redirectTo.equalsIgnoreCase("IntercityBidding")) {
            intent = new Intent(this, IntercityBiddingWebActivity.class);
        } else if (redirectTo.equalsIgnoreCase("LeadDetails")) {
            intent = new Intent(this, LeadDetailsWebActivity.class);
        } else if (redirectTo.equalsIgnoreCase("MainActivity")) {
            intent = new Intent(this, MainActivity.class);
        } else if (redirectTo.equalsIgnoreCase("PartnerInstructionsVideo")) {
            intent = new Intent(this, PartnerInstructionsVideoActivity.class);
        } else if (redirectTo.equalsIgnoreCase("PartnerInstructions")) {
            intent = new Intent(this, PartnerInstructionsActivity.class);
        } else if (redirectTo.equalsIgnoreCase("ApprovalNotification")) {
            intent = new Intent(this, ApprovalNotificationActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }

        return intent;
    }

    /**
     * From API 26 the service is started as a foreground service, which must then call
     * startForeground within the platform's time limit. Earlier versions use a plain startService.
     */
    public final void startStickyService() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(getApplicationContext(), new Intent(this, StickyNotificationService.class));
        } else {
            startService(new Intent(this, StickyNotificationService.class));
        }
    }

    /**
     * Like createDismissIntent, but it also carries the whole bundle as data, the id as nId and
     * fromExclusive set to true for the receiver.
     */
    public final PendingIntent createExclusiveDismissIntent(int notificationId, Context context, String message, String uniqueCode, Bundle bundle) {
        Intent dismissIntent = new Intent(context, NotificationDismissBroadcastReceiver.class);
        dismissIntent.putExtra("messageType", message);
        dismissIntent.putExtra("uniqueCode", uniqueCode);
        dismissIntent.setAction("notification_cancelled");
        dismissIntent.putExtra("data", bundle);
        dismissIntent.putExtra("nId", notificationId);
        dismissIntent.putExtra("fromExclusive", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(context, notificationId, dismissIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getBroadcast(context, notificationId, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Uses the current time in milliseconds cast to int, which keeps only the low 32 bits, so ids
     * can be negative and can repeat. For example, 1,700,000,000,000 ms leaves 3,487,918,080
     * modulo 2^32, which reads as -807,049,216 as a signed int. Two calls in the same millisecond
     * return the same id.
     */
    public final int generateNotificationId() {
        long time = new Date().getTime();
        AppLogger.logDebug("generated notification ID " + time);
        return (int) time;
    }

    /**
     * Returns a builder with the settings every path shares: accent colour, small icon, launcher
     * icon as the large icon, decorated custom view style, auto-cancel on tap, the vibration
     * pattern, a red light 3 s on and 3 s off, public lock-screen visibility and high priority.
     * Callers replace the style or other settings where they need to. On API 26 and up the
     * channel's own light, vibration and sound settings take effect instead of the builder's.
     */
    public final NotificationCompat.Builder createNotificationBuilder(String channelId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setColor(ContextCompat.getColor(this, R.color.colorAccent));
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        NotificationCompat.Style customStyle = new NotificationCompat.DecoratedCustomViewStyle();
        builder.setStyle(customStyle);
        builder.setAutoCancel(true);
        builder.setVibrate(vibratePattern);
        builder.setLights(Color.RED, 3000, 3000); // red for all
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        return builder;
    }

    /**
     * Parses the dynamicPayload string and passes its type, the whole JSON and its deepLink to
     * buildNotificationByType, and a null payload does nothing. Like the plain payload path, it
     * stores the deepLink, plus a timer of 10 when the link starts with PDF.
     */
    public void handleDynamicPayload(String dynamicPayload, Bundle bundle) throws Exception {
        if (dynamicPayload != null) {
            JSONObject payloadJson = new JSONObject(dynamicPayload);
            String dynamicType = payloadJson.optString("type");
            String deepLink = payloadJson.optString("deepLink");
            PrefsHelper.INSTANCE.putString("partnerInstructionsFileInfo", deepLink);
            String mediaType = "";
            if (!deepLink.isEmpty()) {
                mediaType = deepLink.substring(0, 3);
            }
            if (mediaType.equals("PDF")) {
                PrefsHelper.INSTANCE.putInt("partnerInstructionsTimer", 10);
            }
            buildNotificationByType(dynamicType, payloadJson, deepLink, bundle);
        }
    }

    /**
     * Cancels the active notification whose id was recorded under the bundle's notificationId key,
     * removes that entry and saves the map. Below API 23 getActiveNotifications is not available,
     * so the loop has nothing to check. For example, an offer posted with firebaseKey k1 and id
     * 12345 records k1 as '12345', and a CLEAR_NOTIFICATION message whose metadata notificationId
     * is k1 finds active notification 12345 and cancels it.
     */
    public final void clearNotificationsByKey(Bundle bundle) {
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        StatusBarNotification[] androidNotifications = new StatusBarNotification[0];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            androidNotifications = notificationManager.getActiveNotifications();
        }

        // When the recorded notification is no longer showing, no id matches and the entry stays
        // in the map.
        for (StatusBarNotification sbn : androidNotifications) {
            if (notificationIdMap.get(bundle.getString("notificationId")) != null) {
                String storedId = notificationIdMap.get(bundle.getString("notificationId"));
                if (storedId != null) {
                    if (storedId.equals("" + sbn.getId())) {
                        notificationManager.cancel(sbn.getId());
                        notificationIdMap.remove(bundle.getString("notificationId"));
                        Gson g = new Gson();
                        String json = g.toJson(notificationIdMap);
                        PrefsHelper.INSTANCE.putString("pref_key_notifications", json);
                    }
                }
            }
        }
    }

    /**
     * Vibrates once for 500 ms and then calls vibrateFromPreferences. Every ringer-mode branch
     * makes that same call and differs only in its debug message. A failure of the first vibration
     * is logged and does not stop the second call.
     */
    public final void vibrateForRingerMode() {
        long timeInMilliseconds = 500;
        try {
            Vibrator v = (Vibrator) AppController.instance.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(timeInMilliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(timeInMilliseconds);
            }


        } catch (Exception e) {
            AppLogger.logException(e);
        }
        AudioManager audioManager = (AudioManager) AppController.instance.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // getRingerMode reports normal, vibrate or silent, and the default branch covers any other
        // value.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                AppLogger.logDebug("Vibrate mode");
                AppUtils.INSTANCE.vibrateFromPreferences();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                AppLogger.logDebug("Normal mode");
                AppUtils.INSTANCE.vibrateFromPreferences();
                break;
            case AudioManager.RINGER_MODE_SILENT:
                AppLogger.logDebug("Silent mode");
                AppUtils.INSTANCE.vibrateFromPreferences();
                break;

            default:
                AppUtils.INSTANCE.vibrateFromPreferences();
                break;
        }

    }

}
