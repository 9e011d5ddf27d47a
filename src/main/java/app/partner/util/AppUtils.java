/*
 * Helpers for the partner app that show feedback (highlighted OTP text, coloured toasts, dialogs,
 * vibration), collect device identity and state, format dates, turn lead JSON into adapter rows
 * and LeadCache entries, and make network calls through RetrofitClient with BaseObserver
 * subscribers. Most methods read the same PrefsHelper values (fcmId, partnerId, trackId, userId),
 * so they send nothing until registerFcmToken and login have stored them. Instance methods reach
 * each other through the shared INSTANCE. registerFcmToken leads to sendDeviceInfo, which builds
 * its fields with getDeviceInfo, getWlanMacAddress and getConfiguredWifiInfo. logout turns
 * tracking off before clearing preferences, then stops services and returns to the start screen.
 */
package app.partner.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.selrezo.partner.R;
import com.selrezo.partner.activities.GetStartedActivity;
import com.selrezo.partner.app.AppController;
import com.selrezo.partner.models.NewLeadsCustomData;
import com.selrezo.partner.models.NotificationHookData;
import com.selrezo.partner.models.VibrationModel;
import com.selrezo.partner.notifications.NbPartnerFCMService;
import com.selrezo.partner.notifications.sticky_notifications.StickyNotificationService;
import com.selrezo.partner.services.LocationUploadService;
import com.selrezo.partner.utils.NotificationDataSyncService;

import app.adapters.NewLeadsAdapter;
import app.lead.LeadCache;
import app.network.BaseObserver;
import app.partner.fragments.TokenRefresher;
import app.network.RetrofitClient;
import app.network.api.ApiService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtils {

    public static final String TAG = AppUtils.class.getName();
    /**
     * Shared instance. Instance methods call each other through it, for example getDeviceId and
     * registerFcmToken.
     */
    public static AppUtils INSTANCE = new AppUtils();

    /**
     * Returns whatever INSTANCE holds at the moment of the call; INSTANCE is public and not final,
     * so reassigning it changes what every caller here, including the internal INSTANCE calls,
     * gets.
     */
    public static AppUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Formats the otp_has_been_sent_to string resource with numberText, then styles it with fixed
     * character offsets: indices 0 to 19 get the 60-alpha black, and index 21 to the end gets
     * black bold. The offsets do not depend on the text, so the formatted string must be at least
     * 21 characters long and its fixed prefix must occupy those positions. A null number returns
     * without touching tv.
     */
    public static void setHighlightedText(TextView tv, String numberText) {

        if (numberText == null) {
            return;
        }
        String textToShow = AppController.getInstance().getApplicationContext().getString(
                R.string.otp_has_been_sent_to, numberText);
        SpannableStringBuilder ssb = new SpannableStringBuilder(textToShow);

        ForegroundColorSpan fcs = new ForegroundColorSpan(AppController.getInstance().getApplicationContext().getResources().getColor(R.color.black_60alpha));
        // The span end is exclusive, so characters 0 to 19 are muted, and character 20 falls
        // between the two spans and keeps the TextView's own colour.
        ssb.setSpan(fcs, 0, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        fcs = new ForegroundColorSpan(AppController.getInstance().getApplicationContext().getResources().getColor(android.R.color.black));
        ssb.setSpan(fcs, 21, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        // The bold span covers the same range as the black colour span, so only the text from
        // index 21 onward, where the number ends up, is emphasised.
        ssb.setSpan(bss, 21, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tv.setText(ssb);
    }

    /**
     * Matches inputData against four lifecycle string resources (received, open, canceled,
     * expired) and forwards the matching hook event to sendNotificationHook with an empty reason;
     * any other input does nothing. Notifications whose source starts with "BETA_OUT" are ignored
     * entirely, and a null notificationSource throws NullPointerException at the first check.
     */
    public static void handleNotificationEvent(final String inputData, final String notificationSource,
                                               final String packageName, String fcmId,
                                               final Context context) {
        if (!notificationSource.startsWith("BETA_OUT")) {
            // For a received notification, the event also records whether the user currently
            // blocks this app's notifications: RECEIVED when they are enabled, RECEIVED_BLOCKED
            // when they are not.
            if (AppController.getInstance().getString(R.string.notification_received).equals(inputData)) {
                sendNotificationHook(packageName, fcmId,
                        NotificationManagerCompat.from(context).areNotificationsEnabled()
                                ? NotificationHookData.HookEventName.RECEIVED
                                : NotificationHookData.HookEventName.RECEIVED_BLOCKED,
                        "",
                        context);
            } else if (AppController.getInstance().getString(R.string.notification_open).equals(inputData)) {
                sendNotificationHook(packageName, fcmId,
                        NotificationHookData.HookEventName.OPENED,
                        "",
                        context);
            } else if (AppController.getInstance().getString(R.string.notification_canceled).equals(inputData)) {
                AppUtils.sendNotificationHook(packageName, fcmId,
                        NotificationHookData.HookEventName.DISCARDED,
                        "",
                        context);
            } else if (AppController.getInstance().getString(R.string.notification_expired).equals(inputData)) {
                AppUtils.sendNotificationHook(packageName, fcmId,
                        NotificationHookData.HookEventName.EXPIRED,
                        "",
                        context);
            }
        }
    }

    /**
     * Wraps one NotificationHookData in a list, serialises it with Gson and hands the JSON to
     * NotificationDataSyncService in the "android_events" extra; the upload itself happens in that
     * service. The event is dropped silently unless the stored fcmId and partnerId are both
     * non-empty, so hooks fired before token registration and login are lost rather than queued.
     */
    public static void sendNotificationHook(String messageId, String packageName,
                                            NotificationHookData.HookEventName eventName,
                                            String reason, Context inContext) {
        String fcmId = PrefsHelper.getInstance().getFcmId();
        String partnerId = PrefsHelper.getInstance().getPartnerId();
        if (!TextUtils.isEmpty(fcmId)
                && !TextUtils.isEmpty(partnerId)) {
            //create notification object and call data to api
            NotificationHookData data = new NotificationHookData(packageName, fcmId, partnerId, messageId, eventName, reason);
            // A list is serialised rather than the single object, so the extra is always a JSON
            // array; here it holds exactly one element.
            ArrayList<NotificationHookData> androidEvents = new ArrayList<>();
            androidEvents.add(data);
            Intent notificationDataSyncService = new Intent(inContext.getApplicationContext(), NotificationDataSyncService.class);
            String eventData = new Gson().toJson(androidEvents);
            Bundle extras = new Bundle();
            extras.putString("android_events", eventData);
            notificationDataSyncService.putExtras(extras);
            // From API 26 a background caller must use startForegroundService, which obliges the
            // service to call startForeground soon after it starts. Older releases start it as a
            // plain service.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(inContext.getApplicationContext(), notificationDataSyncService);
            } else {
                inContext.startService(notificationDataSyncService);
            }
        }

    }

    /**
     * Returns true only when getPackageInfo finds the package. A missing package raises
     * NameNotFoundException, and any other exception also ends here; both are printed and give
     * false.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager manager = context.getPackageManager();
        try {
            manager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws on anything
     * else. Any failure, including a null string, returns opaque black, so "#FF0000" gives
     * 0xFFFF0000 while "12ab" gives Color.BLACK.
     */
    public static int parseColorSafe(String colorStr) {
        try {
            return Color.parseColor(colorStr);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * Logs an analytics event on a new background thread. The same bundle is logged twice: once as
     * SELECT_CONTENT and once under the category name. params must not be null, because toString
     * and entrySet are called before any check. An empty category or event returns after the debug
     * line and the copy, before any thread starts. Each logged call also refreshes the nbAndroidId
     * and nbTrackId user properties.
     */
    public void trackEvent(String category, String event, Map<String, String> params) {
        AppLogger.debug("recording event. Category: " + category + " Event:" + event + " Extras: " + params.toString());
        // copy of the extras for use on the background thread
        final Map<String, String> extrasCopy = new HashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            extrasCopy.put(e.getKey(), e.getValue());
        }
        if (TextUtils.isEmpty(event) || TextUtils.isEmpty(category)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
                // The item name and item id both get the event without spaces, so "Lead Opened"
                // becomes "LeadOpened"; the category is used unchanged for content type and item
                // category.
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event.replace(" ", ""));
                // spaces are removed from the event name
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, event.replace(" ", ""));
                //check for additional parameters for the event
                if (extrasCopy != null && !extrasCopy.isEmpty()) {
                    for (Map.Entry<String, String> extra : extrasCopy.entrySet()) {
                        // Extras go in after the four fixed keys, so an extra whose key equals one
                        // of those Firebase parameter names overwrites it.
                        bundle.putString(extra.getKey(), extra.getValue());
                    }
                }
                // common user properties
                AppController.getInstance().firebaseAnalytics.setUserProperty("nbAndroidId",
                        Settings.Secure.getString(AppController.getInstance().getContentResolver(),
                                Settings.Secure.ANDROID_ID));
                AppController.getInstance().firebaseAnalytics.setUserProperty("nbTrackId",
                        PrefsHelper.getInstance().getTrackId());
                AppController.getInstance().firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                // The category itself becomes the name of the second logged event; trackHsEvent,
                // for example, produces an "HSPartnerApp" event carrying the same bundle as the
                // SELECT_CONTENT one.
                AppController.getInstance().firebaseAnalytics.logEvent(category, bundle);
            }

        }).start();

    }

    /**
     * Inflates custom_toast_short, puts the message on a black capsule background and shows it
     * through CustomToast with long duration near the top of the screen. Unlike the green and red
     * variants, this one does not return early for a null message or context.
     */
    public void showBlackToast(String msgToShow) {
        Context context = AppController.getInstance().getApplicationContext();
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.custom_toast_short, null);

        TextView textToShow = (TextView) layout.findViewById(R.id.textToShow);
        textToShow.setText(msgToShow);
        textToShow.setBackground(context.getDrawable(R.drawable.black_capsule_shape));
        // The four getToast calls after this configure and show the toast that CustomToast holds
        // after recreate, so recreate has to run first for the new layout to be the one shown.
        CustomToast.recreate();
        // TOP gravity with a y offset of 200 places the toast 200 pixels below the top edge; the x
        // offset is 0.
        CustomToast.getToast().setGravity(Gravity.TOP, 0, 200);
        CustomToast.getToast().setDuration(Toast.LENGTH_LONG);
        CustomToast.getToast().setView(layout);
        CustomToast.getToast().show();
    }

    /**
     * Same layout, duration and position as showBlackToast, but with a green capsule background;
     * returns silently when the message or the application context is null.
     */
    public void showGreenToast(String msgToShow) {
        Context context = AppController.getInstance().getApplicationContext();
        if (msgToShow == null || context == null) {
            return;
        }
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.custom_toast_short, null);

        TextView textToShow = (TextView) layout.findViewById(R.id.textToShow);
        textToShow.setText(msgToShow);
        textToShow.setBackground(context.getDrawable(R.drawable.green_capsule_shape));

        CustomToast.recreate();
        CustomToast.getToast().setGravity(Gravity.TOP, 0, 200);
        CustomToast.getToast().setDuration(Toast.LENGTH_LONG);
        CustomToast.getToast().setView(layout);
        CustomToast.getToast().show();
    }

    /**
     * Same layout, duration and position as showBlackToast, but with a red capsule background;
     * registerFcmToken uses it to report a failed token fetch. Returns silently on a null message
     * or context.
     */
    public void showRedToast(String msgToShow) {
        Context context = AppController.getInstance().getApplicationContext();
        if (msgToShow == null || context == null) {
            return;
        }
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.custom_toast_short, null);

        TextView textToShow = (TextView) layout.findViewById(R.id.textToShow);
        textToShow.setText(msgToShow);
        textToShow.setBackground(context.getDrawable(R.drawable.red_capsule_shape));

        CustomToast.recreate();
        CustomToast.getToast().setGravity(Gravity.TOP, 0, 200);
        CustomToast.getToast().setDuration(Toast.LENGTH_LONG);
        CustomToast.getToast().setView(layout);
        CustomToast.getToast().show();
    }

    /**
     * Shows a green "Location tracking started" toast, then schedules LocationUploadService with
     * AlarmManager to run at once and repeat every 120000 ms (two minutes), using RTC_WAKEUP so
     * the device wakes for it. Repeated calls build the same PendingIntent (request code 0, same
     * intent), so the new alarm replaces the earlier one instead of adding another. Any exception,
     * including one from the toast, is logged and skips the scheduling that follows it.
     */
    public void startLocationTracking(Context context) {
        try {
            Context toastContext = AppController.getInstance().getApplicationContext();
            if (toastContext != null) {
                LayoutInflater li = (LayoutInflater) toastContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = li.inflate(R.layout.custom_toast_short, null);

                TextView textToShow = (TextView) layout.findViewById(R.id.textToShow);
                textToShow.setText("Location tracking started");
                textToShow.setBackground(toastContext.getDrawable(R.drawable.green_capsule_shape));

                CustomToast.recreate();
                CustomToast.getToast().setGravity(Gravity.TOP, 0, 200);
                CustomToast.getToast().setDuration(Toast.LENGTH_LONG);
                CustomToast.getToast().setView(layout);
                CustomToast.getToast().show();
            }
            Intent locIntent = new Intent(context, LocationUploadService.class);
            PendingIntent pendingIntent = null;
            // From API 31, creating a PendingIntent without FLAG_MUTABLE or FLAG_IMMUTABLE throws,
            // so the flag is chosen by version; earlier versions accept 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                pendingIntent = PendingIntent.getService(context, 0, locIntent, PendingIntent.FLAG_MUTABLE);

            } else {

                pendingIntent = PendingIntent.getService(context, 0, locIntent, 0);

            }
            AlarmManager scheduler = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Since API 19 repeating alarms are inexact, so the system may deliver these later
            // than every two minutes. The first trigger is the current time, so the service starts
            // right away.
            scheduler.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 120000L, pendingIntent);
        } catch (Exception e) {
            AppLogger.error(e);
        }
    }

    /**
     * Stops any vibration this app started. A failure to get the vibrator service is logged and
     * treated the same as a device without a vibrator, in which case nothing happens.
     */
    public void cancelVibration() {
        Vibrator v;
        try {
            v = (Vibrator) AppController.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        } catch (Exception e) {
            AppLogger.error(e);
            v = null;
        }

        if (v != null && v.hasVibrator()) {
            v.cancel();
        }
    }

    /**
     * Reads a VibrationModel stored as JSON under the default-preferences key
     * "pref_enable_vibration" and vibrates only when shouldVibrate is true and length and wave
     * count are both present. A missing key yields "", for which Gson returns null, so nothing
     * vibrates. Malformed JSON is logged and also skips vibration.
     */
    public void vibrateFromPreferences() {
        VibrationModel vibPrefs;
        Vibrator vibrator;
        try {
            Gson gsonParser = new Gson();
            SharedPreferences prefs = PreferenceManager.
                    getDefaultSharedPreferences(PrefsHelper.getInstance().getContext());
            String vibString = prefs.getString("pref_enable_vibration", "");
            vibPrefs = vibString != null ? gsonParser.fromJson(vibString, VibrationModel.class) : null;
        } catch (Exception e) {
            AppLogger.error(e);
            vibPrefs = null;
        }

        if (vibPrefs == null || vibPrefs.getShouldVibrate() == null || vibPrefs.getVibrationLength() == null
                || vibPrefs.getWaveNumber() == null || !vibPrefs.getShouldVibrate()) {
            return;
        }
        // The stored length is taken through intValue and then used as milliseconds; for example a
        // stored 500 gives 500 ms pulses.
        long vibMillis = vibPrefs.getVibrationLength().intValue();

        try {
            vibrator = (Vibrator) AppController.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        } catch (Exception e) {
            AppLogger.error(e);
            vibrator = null;
        }

        if (vibrator != null && vibrator.hasVibrator()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                // Effect is created using waveform
                AudioAttributes attr = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                // A waveform alternates off and on durations and starts with an off period. Slot 0
                // is a 0 ms initial pause and every later slot is vibMillis. With waveNumber 3 and
                // 500 ms the pattern is [0,500,500,500,500,500]: buzz 500, pause 500, buzz 500,
                // pause 500, buzz 500. waveNumber must be at least 1 for slot 0 to exist.
                long pattern[] = new long[vibPrefs.getWaveNumber() * 2];
                pattern[0] = 0;

                for (int ii = 1; ii < vibPrefs.getWaveNumber() * 2; ii++) {
                    pattern[ii] = vibMillis;
                }

                // Starts the vibration
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1), attr);
            } else {
                // Before API 26 there is no waveform here: a single pulse of vibMillis regardless
                // of waveNumber.
                vibrator.vibrate(vibMillis);
            }
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by back or an outside tap and asks the user to grant
     * the call permission by hand. "Permit Manually" opens this app's system details page,
     * addressed by a package: URI built from the context's package name. "Cancel" only closes the
     * dialog. The context must be able to host an AppCompat dialog, normally an Activity.
     */
    public void showPermissionDialog(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);


        // set positive button: Yes message
        alertDialogBuilder.setCancelable(false).setMessage("We need to CALL for performing necessary task. Please permit the permission through Settings screen.\n\nSelect Permissions -> Enable permission").setPositiveButton("Permit Manually", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(),
                        null);
                intent.setData(uri);
                context.startActivity(intent);
            }
        }).setNegativeButton("Cancel", null);

        // show alert
        alertDialogBuilder.show();

    }


    /**
     * Opens the URL, decodes the stream with BitmapFactory and closes it through
     * try-with-resources. Returns null when the URL is malformed (MalformedURLException is an
     * IOException), when reading fails, or when the data is not a decodable image. The connection
     * blocks, so this must not run on the main thread.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap images = null;
        try {
            URL urls = new URL(url);
            try (InputStream in = urls.openConnection().getInputStream()) {
                images = BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            System.out.println(e);
        }
        return images;
    }

    /**
     * Builds the form fields that sendDeviceInfo posts. Optional values are added only when
     * non-null. An exception stops the filling and is logged, so the map that comes back may hold
     * fewer keys but is never null.
     */
    public final Map<String, String> getDeviceInfo() {

        Map<String, String> params = new HashMap<>();

        try {

            Context context = AppController.getInstance();

            //deviceId
            String deviceId = "";
            // Through API 28 with READ_PHONE_STATE granted, the telephony device id is used.
            // Otherwise, including every device on API 29 and above where that id is not available
            // to ordinary apps, ANDROID_ID is used instead.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(AppController.getInstance(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tManager.getDeviceId();
            } else {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            String wlanMac = getWlanMacAddress();
            String product = Build.MANUFACTURER;
            String configuredWifi = getConfiguredWifiInfo(AppController.getInstance().getApplicationContext());
            String connectedWifi = null;


            WifiManager wifiMgr = (WifiManager) AppController.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null && wifiMgr.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (wifiInfo != null) {
                    // The supplicant state is mapped to a DetailedState; both CONNECTED and
                    // OBTAINING_IPADDR count as connected, and the full WifiInfo.toString() text
                    // is sent.
                    NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                    if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        connectedWifi = wifiInfo.toString();
                    }
                }
            }
            String osSdk = String.valueOf(Build.VERSION.SDK_INT);
            String type = "ANDROID_NB_PARTNER";
            // The app version is a fixed 110 here and again in sendDeviceHealthStatus, so both
            // places must change together.
            String appVersion = String.valueOf(110);
            String model = Build.MODEL;
            String appType = "NbPartner";
            String userId = PrefsHelper.getInstance().getUserId();
            String latitude = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.getInstance().getContext()).getString("latitude", null);
            String longitude = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.getInstance().getContext()).getString("logitude", null);
            String userLocation = null;
            // userLocation is sent only when both stored strings exist, joined as
            // "latitude,longitude", for example "12.97,77.59".
            if (latitude != null && longitude != null) {
                userLocation = latitude + "," + longitude;
            }

            params.put("trackId", PrefsHelper.getInstance().getTrackId());
            if (deviceId != null) {
                params.put("deviceId", deviceId);
            }
            // The Firebase instance id is put without a null check, unlike the optional fields
            // around it.
            params.put("instanceId", FirebaseInstanceId.getInstance().getId());

            if (wlanMac != null) {
                params.put("w_mac", wlanMac);
            }
            if (product != null) {
                params.put("product", product);
            }
            if (configuredWifi != null) {
                params.put("configuredWifi", configuredWifi);
            }
            if (connectedWifi != null) {
                params.put("connectedWifi", connectedWifi);
            }
            params.put("os_sdk", osSdk);
            params.put("type", type);
            params.put("app_version", appVersion);
            if (model != null) {
                params.put("model", model);
            }
            params.put("appType", appType);
            if (userId != null) {
                params.put("userId", userId);
            }
            if (userLocation != null) {
                params.put("userLocation", userLocation);
            }

            AppLogger.verbose("generateDeviceInfo " + params.toString());
        } catch (Exception e) {
            AppLogger.error(e);
        }


        return params;
    }

    /**
     * When Wi-Fi is connected, concatenates toString() of every saved network, each preceded by a
     * newline, so a non-empty result always starts with "\n". When Wi-Fi is not connected or the
     * connectivity service is missing, returns an empty string.
     */
    public String getConfiguredWifiInfo(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = null;
        if (connManager != null) {
            mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        String configInfo = "";
        if (mWifi != null && mWifi.isConnected()) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            List<WifiConfiguration> list = wifi.getConfiguredNetworks();
            for (WifiConfiguration i : list) {
                configInfo = configInfo + "\n" + i.toString();
            }
            AppLogger.info("configured info : \n" + configInfo);
        }

        return configInfo;
    }


    /**
     * Formats the current date in the device time zone as dd/MM/yyyy with English digits; day 5 of
     * month 3 gives "05/03/" followed by the four-digit year. Returns null if formatting throws.
     */
    public String getTodayDate() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            String dateString = sdf.format(new Date());
            return dateString;
        } catch (Exception e) {
            AppLogger.error(e);
            return null;
        }

    }

    /***
     * Formats long time to a String date and a string time
     *
     * @param time
     * @return String array of size 2. 0th element is date and 1st element is time.
     */
    public String[] formatDateAndTime(long time) {
        // Both formatters run on the same instant in the default time zone: the date part is
        // weekday, two-digit day and month abbreviation, such as "Mon 09 Mar", and the time part
        // uses a 12-hour clock without a leading zero, such as "2:05 PM".
        SimpleDateFormat dateSDF = new SimpleDateFormat("EEE dd MMM", Locale.ENGLISH);
        SimpleDateFormat timeSDF = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        String[] returning = new String[2];
        returning[0] = dateSDF.format(new Date(time));
        returning[1] = timeSDF.format(new Date(time));
        return returning;
    }

    /**
     * Formats long time to a short date and a string time
     *
     * @param time
     * @return String array of size 2. 0th element is date and 1st element is time.
     */
    public String[] formatShortDateTime(long time) {
        // Same as formatDateAndTime without the weekday, so the date part reads like "09 Mar" and
        // the time part like "2:05 PM".
        SimpleDateFormat dateSDF = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        SimpleDateFormat timeSDF = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        String[] returning = new String[2];
        returning[0] = dateSDF.format(new Date(time));
        returning[1] = timeSDF.format(new Date(time));
        return returning;
    }

    /**
     * Chooses an identifier in priority order: the wlan0 MAC address, then ANDROID_ID, then a
     * string built from Build fields. A failure in either of the first two lookups is reported
     * through trackEvent under "cne_custom_event" with the exception message and cause, and the
     * next source is tried.
     */
    public String getDeviceId() {
        String wifimacaddress = "";
        try {
            wifimacaddress = getWlanMacAddress();
        } catch (Exception e) {
            HashMap<String, String> extrasEvent = new HashMap<>();
            extrasEvent.put("message", e.getMessage());
            if (e.getCause() != null) {
                extrasEvent.put("cause", e.getCause().toString());
            }
            INSTANCE.trackEvent("cne_custom_event", "FAILED_TO_GENERATE_DEVICE_ID_A", extrasEvent);
        }
        String andr_id = "";

        try {
            andr_id = Settings.Secure.getString(AppController.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            HashMap<String, String> extrasEvent = new HashMap<>();
            extrasEvent.put("message", e.getMessage());
            if (e.getCause() != null) {
                extrasEvent.put("cause", e.getCause().toString());
            }
            INSTANCE.trackEvent("cne_custom_event", "FAILED_TO_GENERATE_DEVICE_ID_B", extrasEvent);
        }

        // fallback id built from build properties
        String fakeId = "" + Build.SERIAL + "::" + (Build.PRODUCT.length() % 10)
                + Build.BOARD.length() % 10 + (Build.BRAND.length() % 10)
                + Build.CPU_ABI.length() % 10 + (Build.DEVICE.length() % 10)
                + Build.MANUFACTURER.length() % 10 + (Build.MODEL.length() % 10);

        // The MAC wins only if it is non-empty and is not made entirely of '0' characters.
        if (!TextUtils.isEmpty(wifimacaddress)
                && wifimacaddress.replace("0", "").length() > 0) {
            return wifimacaddress;
        } else if (!TextUtils.isEmpty(andr_id)
                && !"9774d56d682e549c".equals(andr_id)) {
            return andr_id;
        } else {
            return fakeId;
        }
    }

    /**
     * Reads the cookie string stored under "JSESSION", splits it on ";" and returns the text after
     * the first "=" in the first segment that contains "JSESSION"; "JSESSIONID=abc123; Path=/"
     * gives "abc123". Returns "" when no segment matches or nothing is stored.
     */
    public String getJsessionId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.getInstance().getContext());
        String cookies = prefs.getString("JSESSION", "");
        String result = "";
        String[] parts = cookies.split(";");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].contains("JSESSION")) {
                result = parts[i].split("=")[1];
                break;
            }
        }
        return result;
    }

    /**
     * Looks only at the interface named wlan0 and formats its hardware address as lower-case hex
     * bytes joined by colons, without zero padding. Returns "" when there is no wlan0, when its
     * address is null, or when enumeration throws.
     */
    public String getWlanMacAddress() {

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 prints as
                    // "ff" rather than "ffffffff"; byte 0x0A prints as "a" with no padding.
                    res1.append(Integer.toHexString(b & 0xFF) + ":");
                }

                // Removes the trailing colon; the length check keeps an empty address array from
                // causing an index error.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            AppLogger.error(ex);
        }
        return "";
    }

    /**
     * Adds days to today through Calendar, which rolls over month and year ends and moves
     * backwards for negative values; 1 on the last day of a month gives the first of the next.
     * Formats as dd/MM/yyyy and returns null if anything throws.
     */
    public String getDateAfterDays(int days) {
        try {
            Date yourDate = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(yourDate);
            cal.add(Calendar.DATE, days);
            yourDate = cal.getTime();

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            String dateString = sdf.format(yourDate);
            return dateString;
        } catch (Exception e) {
            AppLogger.error(e);
            return null;
        }

    }

    /**
     * Requests the average rating for the stored partner id appended to the rating URL. On a
     * response whose "sts" is 1, the "data" value is stored as text under PREF_KEY_RATING, so 4.5
     * is stored as "4.5". With sts 1 but no numeric data, optDouble yields NaN and "NaN" is
     * stored. Any other sts leaves the stored rating unchanged.
     */
    public void fetchRating(final Context context) {
        String ownerId = PrefsHelper.getInstance().getPartnerId();
        String url = ApiUrls.getAvgRatingUrl() + ownerId;

        RetrofitClient.createRetrofit().create(ApiService.class)
                .fetchRaw(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(context, true, null) {
                    @Override
                    public void onError(Throwable e) {
                        // Only delegates to BaseObserver; errors get its default handling.
                        super.onError(e);
                    }

                    @Override
                    public void handleResponse(Object result) {

                        ResponseBody resBody = (ResponseBody) result;
                        try {
                            // The body is read and parsed in the callback, which runs on the main
                            // thread because of observeOn; parse errors are logged and nothing is
                            // stored.
                            JSONObject jObject = new JSONObject(resBody.string());
                            int sts = jObject.optInt("sts");
                            if (sts == 1) {
                                double data = jObject.optDouble("data");
                                String hubRating = Double.toString(data);
                                PrefsHelper.getInstance().putString("PREF_KEY_RATING", hubRating);
                            }

                        } catch (Exception e) {
                            AppLogger.error(e);
                        }
                    }
                });
    }

    /**
     * @param inputNo
     * @return last ten digits of phone number after removing spaces
     */
    public String lastTenDigits(String inputNo) {

        // Removes spaces only and keeps the last ten characters: "+12 34567 89012" becomes
        // "+123456789012" and then "3456789012". Hyphens or other separators are kept. Ten
        // characters or fewer come back unchanged, and a null input throws.
        String number = inputNo.replace(" ", "");
        if (number.length() > 10) {
            number = number.substring(number.length() - 10);
        }
        return number;
    }


    /***
     * Checks the current device time and returns true if inside working hours and false otherwise
     * @return
     */
    public boolean isWithinWorkingHours() {
        // Builds today's 05:00:00 and 22:00:00 in the device time zone and returns true only
        // strictly between them: 21:59 gives true, 22:00:30 and 04:30 give false. Milliseconds are
        // not reset on the bounds.
        Calendar currentCalendar = Calendar.getInstance();
        Calendar sourceCalendar = Calendar.getInstance();
        sourceCalendar.set(Calendar.HOUR_OF_DAY, 5);
        sourceCalendar.set(Calendar.MINUTE, 0);
        sourceCalendar.set(Calendar.SECOND, 0);
        Calendar destinationCalendar = Calendar.getInstance();
        destinationCalendar.set(Calendar.HOUR_OF_DAY, 22);
        destinationCalendar.set(Calendar.MINUTE, 0);
        destinationCalendar.set(Calendar.SECOND, 0);

        return (currentCalendar.after(sourceCalendar) && currentCalendar.before(destinationCalendar));
    }


    /***
     * Checks whether the stored services list contains the legal service
     * @return
     */
    public boolean hasLegalService() {
        // Parses the stored "services" JSON array and returns true when it is non-empty and its
        // JSON text contains "LEGAL" anywhere. This is a substring test on the whole text, not a
        // match against an element. Missing or empty storage, or unparseable JSON, gives false.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.getInstance().getContext());
            String servicesSerialized = prefs.getString("services", "");
            if (!TextUtils.isEmpty(servicesSerialized)) {
                JSONArray servicesList = new JSONArray(servicesSerialized);
                return (servicesList.length() > 0
                        && servicesList.toString().contains("LEGAL"));
            }
        } catch (Exception e) {
            AppLogger.error(e);
        }
        return false;
    }

    /**
     * Opens the dialer with "tel:+" plus the number, so the number must be passed with its country
     * code and without its own plus; "441234567890" becomes "tel:+441234567890". ACTION_DIAL only
     * fills the dialer, needs no call permission, and failures such as having no dialer are
     * logged.
     */
    public void dialPhone(Context context, String phoneNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + "+" + phoneNumber));
            context.startActivity(intent);
        } catch (Exception exp) {
            AppLogger.error(exp);
        }
    }

    /***
     * Sends a map intent to the requested latitude and longitude
     *
     * @param context
     * @param latitude
     * @param longitude
     * @param locality
     * @return
     */
    public boolean openMap(Context context, String latitude, String longitude, String locality) {

        AppLogger.debug("openMap: " + latitude + " " + longitude);
        try {
            String locUrl = null;
            // An empty, "undefined" or "null" locality gives a bare "q=lat,lon" query. Otherwise
            // the locality is appended in parentheses as a label: "12.9", "77.6" and "Park" give
            // "q=12.9,77.6(Park)".
            if (TextUtils.isEmpty(locality) || "undefined".equalsIgnoreCase(locality) || "null".equalsIgnoreCase(locality)) {
                locUrl = "http://maps.google.com/maps?q=" + latitude + "," +
                        longitude;
            } else {
                locUrl = "http://maps.google.com/maps?q=" + latitude + "," + longitude + "(" + locality + ")";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(locUrl));
            // Make the Intent explicit by setting the Google Maps package
            intent.setPackage("com.google.android.apps.maps");
            // Attempt to start an activity that can handle the Intent
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            } else {
                return false;
            }
        } catch (Exception exp) {
            AppLogger.error(exp);
            return false;
        }
    }

    /**
     * Converts each lead JSON object into a NewLeadsCustomData row. Page 0 replaces the adapter's
     * list; any other page appends to it. With isFromMyJobs, leads dated today and tomorrow also
     * go into LeadCache. The adapter and cache are updated only after the loop, so an exception on
     * any lead, such as a missing key read with getString, discards the whole page and is only
     * logged.
     */
    public void parseLeadsData(JSONArray leadsResponse, JSONObject nameMap, NewLeadsAdapter newLeadsAdapter, boolean isFromMyJobs, String jobType, int pageNo) {
        try {
            Context context = AppController.getInstance().getApplicationContext();

            ArrayList<NewLeadsCustomData> allLeads = new ArrayList<>();
            ArrayList<NewLeadsCustomData> todaysLeads = new ArrayList<>();
            ArrayList<NewLeadsCustomData> tomorrowsLeads = new ArrayList<>();
            AppLogger.debug("pageNo " + pageNo);
            for (int i = 0; i < leadsResponse.length(); i++) {
                JSONObject responseObject = leadsResponse.getJSONObject(i);
                NewLeadsCustomData leadsData = new NewLeadsCustomData();
                leadsData.setId(responseObject.optString("id"));
                JSONObject additionalAttributes = responseObject.optJSONObject("additionalAttributes");
                if (additionalAttributes != null) {
                    // The reservicing flag is set only when true; otherwise the model keeps its
                    // default.
                    boolean isReservise = additionalAttributes.optBoolean("reservicingLead");
                    if (isReservise) {
                        leadsData.setReserviceJob(additionalAttributes.optBoolean("reservicingLead"));
                    }
                }
                leadsData.setName(responseObject.optString("name"));

                leadsData.setJsonDataStr(responseObject.toString());
                String inputState = responseObject.optString("jobState");
                // nameMap turns codes into display text and falls back to the raw code. The mapped
                // state may look like "MAIN:SUB": the last part becomes subState for the logic
                // below, and the first part is mapped again for display. If jobState "J1" maps to
                // "ASSIGNED:INSPECTION", subState is "INSPECTION" and the display is nameMap's
                // "ASSIGNED" entry or "ASSIGNED" itself. With no colon, both parts are the whole
                // string.
                String state = nameMap.optString(inputState, inputState);
                String[] stateArray = state.split("\\:");
                String subState = null;
                // split always returns at least one element, even for "", so this branch always
                // runs and subState is never null afterwards.
                if (stateArray.length > 0) {
                    subState = stateArray[stateArray.length - 1];
                    String displayState = nameMap.optString(stateArray[0], stateArray[0]);
                    leadsData.setSubState(displayState);
                }
                String leadType = responseObject.optString("leadType");
                // The icon is looked up under the raw lead type plus "_ICON", such as
                // "HS_INTERIOR_LEAD_ICON", and is empty when nameMap has no such key.
                String leadTypeIcon = nameMap.optString(leadType + "_ICON", "");

                leadsData.setImageName(leadTypeIcon);
                // timeInEpochForDate stays -1 when no positive date is found; that -1 later keeps
                // the lead out of the today and tomorrow buckets.
                long timeInEpochForDate = -1;
                // Leads in the INSPECTION sub-state take their date from currentInspectionDate and
                // all others from servicingDate. A missing or zero value leaves date and time
                // unset.
                if (subState != null && subState.equals("INSPECTION")) {
                    leadsData.setInspectionRequired(true);
                    long inspectionTimeInEpoch = responseObject.optLong("currentInspectionDate", 0);
                    if (inspectionTimeInEpoch > 0) {
                        timeInEpochForDate = inspectionTimeInEpoch;
                        String dateString[] = formatDateAndTime(inspectionTimeInEpoch);
                        leadsData.setDate(dateString[0]);
                        leadsData.setTime(dateString[1]);
                    }
                } else {
                    long timeInEpoch = responseObject.optLong("servicingDate", 0);
                    if (timeInEpoch > 0) {
                        timeInEpochForDate = timeInEpoch;
                        String dateString[] = formatDateAndTime(timeInEpoch);
                        leadsData.setDate(dateString[0]);
                        leadsData.setTime(dateString[1]);
                    }
                }
                String latitude = "0", longitude = "0";
                JSONObject addressJSON = null;

                // HOME_STORE_LEAD reads its address and coordinates from currentRelocationInfo.
                // Without that object the coordinates stay "0" and no service type is set. Every
                // other type reads the "address" object.
                if (leadType.equals("HOME_STORE_LEAD")) {
                    if (responseObject.has("currentRelocationInfo")) {
                        JSONObject relocationData = responseObject.getJSONObject("currentRelocationInfo");

                        // This condition is simply "subState is empty or not INSPECTION":
                        // inspection leads keep the inspection time set above, and all others have
                        // their time replaced by the movement slot.
                        if (TextUtils.isEmpty(subState) ||
                                (!TextUtils.isEmpty(subState) && !subState.equals("INSPECTION"))) {
                            String time = relocationData.getString("movementSlot");

                            // The replacements run in this order: "10AM to 12PM" becomes "10AM to
                            // 12:00 PM", then "10:00 AM to 12:00 PM", then "10:00 AM - 12:00 PM".
                            time = time.replaceAll("PM", ":00 PM");
                            time = time.replaceAll("AM", ":00 AM");
                            time = time.replaceAll("to", "-");
                            leadsData.setTime(time);
                        }

                        // Once a non-zero job start time lies in the past, the destination
                        // locality and coordinates are shown; before that, the origin is shown.
                        // getString throws if the chosen coordinates are missing, which aborts the
                        // page.
                        if (responseObject.has("jobStartTime") && responseObject.optLong("jobStartTime") != 0 && responseObject.optLong("jobStartTime") < System.currentTimeMillis()) {
                            leadsData.setAddress(relocationData.optString("toLocality", ""));
                            latitude = relocationData.getString("toLatitude");
                            longitude = relocationData.getString("toLongitude");

                        } else {
                            leadsData.setAddress(relocationData.optString("fromLocality", ""));
                            latitude = relocationData.getString("fromLatitude");
                            longitude = relocationData.getString("fromLongitude");

                        }

                        leadsData.setServiceType(ServiceType.PACKERS_MOVERS);
                    }

                } else {
                    if (leadType.equals("HS_INTERIOR_LEAD")) {
                        leadsData.setServiceType(ServiceType.INTERIOR);
                    }
                    addressJSON = responseObject.optJSONObject("address");
                    if (addressJSON != null) {
                        StringBuilder addressString = new StringBuilder("");
                        String buildNumber = addressJSON.optString("buildingNumber", "");
                        String streetAddress = addressJSON.optString("streetAddress", "");
                        String locality = addressJSON.optString("locality", "");

                        // The building number is shown only in the My Jobs view. The literal
                        // "null" is treated as absent because optString returns "null" for a JSON
                        // null. Building "12", street "Main Rd" and locality "Central" give "12
                        // Main Rd Central" in My Jobs and "Main Rd Central" elsewhere.
                        if (isFromMyJobs) {
                            if (!buildNumber.isEmpty() && !buildNumber.equals("null")) {
                                addressString.append(buildNumber);
                                addressString.append(" ");
                            }
                        }
                        if (!streetAddress.isEmpty() && !streetAddress.equals("null")) {
                            addressString.append(streetAddress);
                        }
                        if (!locality.isEmpty() && !locality.equals("null")) {
                            addressString.append(" ");
                            addressString.append(locality);
                        }
                        // When every part is empty or "null", the address stays unset instead of
                        // becoming an empty string.
                        if (!TextUtils.isEmpty(addressString)) {
                            leadsData.setAddress(addressString.toString());
                        }


                        // The coordinates default to "0" only when the keys are absent; a JSON
                        // null yields the text "null".
                        latitude = addressJSON.optString("latitude", "0");
                        longitude = addressJSON.optString("longitude", "0");
                    }
                }


                leadsData.setLatitude(latitude);
                leadsData.setLongitude(longitude);

                // The raw lead type was already used for the icon and branching; only the display
                // label is mapped through nameMap here.
                String enmLeadType = responseObject.optString("leadType");
                enmLeadType = nameMap.optString(enmLeadType, enmLeadType);
                leadsData.setLeadType(enmLeadType);
                leadsData.setShowLocationButton(responseObject.optBoolean("displayLocation", false));

                // collect today's and tomorrow's jobs
                AppLogger.debug("parseLeadsData: isFromMyJobs jobType : " + isFromMyJobs + " " + jobType);
                // Only My Jobs leads that have a positive date are sorted into today and tomorrow
                // buckets; the rest go into allLeads only.
                if (isFromMyJobs && timeInEpochForDate != -1) {
                    Date todayDate = null;
                    try {
                        // Formatting to dd/MM/yyyy and parsing back cuts each instant to local
                        // midnight, so equal Date objects mean the same calendar day: a lead at
                        // 18:30 today and "now" at 09:00 both become today's 00:00.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                        String dateString = sdf.format(new Date());
                        todayDate = sdf.parse(dateString);
                    } catch (Exception e) {
                        AppLogger.error(e);
                    }
                    Date leadDate1 = null;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                        String string = sdf.format(new Date(timeInEpochForDate));
                        leadDate1 = sdf.parse(string);
                    } catch (Exception e) {
                        AppLogger.error(e);
                    }

                    // The comparisons in these debug lines and the tomorrow line below are only
                    // logged; the bucket choice comes from the same comparisons repeated further
                    // down.
                    AppLogger.debug("parseLeadsData: todaysDate & leadDate " + todayDate.equals(leadDate1));
                    Date tomoDate = null;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                        Date myDate = new Date();
                        Calendar c = Calendar.getInstance();
                        c.setTime(myDate);
                        // Adding one to DAY_OF_MONTH rolls over month and year ends, so the last
                        // day of a month gives the first of the next.
                        c.add(Calendar.DAY_OF_MONTH, 1);
                        Date tomorrow = c.getTime();
                        String tomorrowAsString = sdf.format(tomorrow);
                        tomoDate = sdf.parse(tomorrowAsString);
                    } catch (Exception e) {
                        AppLogger.error(e);
                    }

                    Date leadDate2 = null;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                        String string = sdf.format(new Date(timeInEpochForDate));
                        leadDate2 = sdf.parse(string);
                    } catch (Exception e) {
                        AppLogger.error(e);
                    }
                    //filter today's job and store in LeadCache
                    AppLogger.debug("parseLeadsData: tomoDate & leadDate " + tomoDate.equals(leadDate2));
                    Date todaysDate = null;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                        String dateString = sdf.format(new Date());
                        todaysDate = sdf.parse(dateString);
                    } catch (Exception e) {
                        AppLogger.error(e);
                    }
                    Date leadDate3 = null;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                        String string = sdf.format(new Date(timeInEpochForDate));
                        leadDate3 = sdf.parse(string);
                    } catch (Exception e) {
                        AppLogger.error(e);
                    }
                    // A lead goes into at most one bucket: today is checked first and tomorrow
                    // only when it is not today. Any other date leaves the lead only in allLeads.
                    if (todaysDate.equals(leadDate3)) {
                        todaysLeads.add(leadsData);
                    } else {
                        Date tomoDate2 = null;
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                            Date myDate = new Date();
                            Calendar c = Calendar.getInstance();
                            c.setTime(myDate);
                            c.add(Calendar.DAY_OF_MONTH, 1);
                            Date tomorrow = c.getTime();
                            String tomorrowAsString = sdf.format(tomorrow);
                            tomoDate2 = sdf.parse(tomorrowAsString);
                        } catch (Exception e) {
                            AppLogger.error(e);
                        }

                        Date leadDate4 = null;
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                            String string = sdf.format(new Date(timeInEpochForDate));
                            leadDate4 = sdf.parse(string);
                        } catch (Exception e) {
                            AppLogger.error(e);
                        }
                        //filter here for tomorrow jobs and also store in LeadCache
                        if (tomoDate2.equals(leadDate4)) {
                            tomorrowsLeads.add(leadsData);
                        }
                    }

                }
                // Every lead goes into allLeads regardless of its bucket, so the adapter always
                // shows the whole page.
                allLeads.add(leadsData);
                AppLogger.debug("parseLeadsData: forEnd");
            }
            // Later pages append straight into the adapter's public leads list and refresh the
            // whole list, while page 0 goes through updateLeads.
            if (pageNo == 0) {
                newLeadsAdapter.updateLeads(allLeads);
            } else {
                newLeadsAdapter.leads.addAll(allLeads);
                newLeadsAdapter.notifyDataSetChanged();
            }
            if (isFromMyJobs) {
                if (todaysLeads.size() > 0) {
                    // Both buckets are reversed, so the cache holds them in the opposite order to
                    // the response. The cache is replaced only when a bucket is non-empty, so a
                    // page with no leads for today leaves the previous today entries in place.
                    Collections.reverse(todaysLeads);
                    LeadCache.getInstance().setLeads(todaysLeads);
                }
                if (tomorrowsLeads.size() > 0) {
                    Collections.reverse(tomorrowsLeads);
                    LeadCache.getInstance().setFilteredLeads(tomorrowsLeads);
                }
            }
        } catch (Exception exp) {
            AppLogger.error(exp);
        }
    }

    /**
     * Only PACKERS_MOVERS and INTERIOR are assigned in parseLeadsData; the other values are not
     * set anywhere in this class.
     */
    public enum ServiceType {
        CARPENTRY,
        PAINTING,
        CLEANING,
        PLUMBING,
        ELECTRICIAN,
        PACKERS_MOVERS,
        INTERIOR
    }

    /**
     * Sends device health status information
     * @param messageId
     * @param context
     */
    public void sendDeviceHealthStatus(String messageId, Context context) {
        // Posts a JSON body with the notification timestamp, message id, stored partner phone and
        // email, the trackId sent as partnerDeviceId, and an eventPayload object describing the
        // ringer, audio mode, notification permission, battery optimisation, volumes and versions.
        // Every payload value is turned into a string by concatenating with "". The response is
        // only logged, and any exception during collection is logged and nothing is sent.
        try {
            String url= "https://hs-misc.partner-service.example/api/v1/devicehealth/status";
            Map<String,Object> params=new HashMap<>();
            long time = System.currentTimeMillis();
            Calendar mCalendar = Calendar.getInstance(Locale.ENGLISH);
            mCalendar.setTimeInMillis(time);
            String notificationDate = DateFormat.format("yyyy-MM-ddTHH:mm:ss", mCalendar).toString();

            String notificationDateTime="";
            // The formatted time is parsed back with the yyyy-MM-dd'T'HH:mm:ss pattern and
            // formatted again; if it does not parse, "Invalid Date" is sent instead.
            try {
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                Date parsed = inputFormat.parse(notificationDate);
                if (parsed != null) {
                    notificationDateTime = inputFormat.format(parsed);
                } else {
                    notificationDateTime = "Invalid Date";
                }
            } catch (ParseException e) {
                e.printStackTrace();
                notificationDateTime = "Invalid Date";
            }
            params.put("notificationDateTime",notificationDateTime);
            params.put("messageId",messageId);
            String phoneNumber = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.getInstance().getContext()).getString("userPhone", "");
            params.put("partnerPhone",phoneNumber);
            String email = PreferenceManager.getDefaultSharedPreferences(PrefsHelper.getInstance().getContext()).getString("userEmail", "");
            params.put("partnerEmail",email);
            String trackId = PrefsHelper.getInstance().getTrackId();
            params.put("partnerDeviceId",trackId);

            JSONObject jsonObject =new JSONObject();
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // getRingerMode returns the AudioManager constants, so the payload carries "0" for
            // silent, "1" for vibrate and "2" for normal.
            int onSilentRingerResult = audioManager.getRingerMode();
            jsonObject.put("ringerMode",  onSilentRingerResult+"");

            // getMode reports the current audio mode, such as "0" for normal or "2" during a call.
            int mode = audioManager.getMode();
            jsonObject.put("mode",  mode+"");

            boolean isNotificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            jsonObject.put("notificationEnabled", isNotificationEnabled+"");

            // Below API 23 there is no battery optimisation, so the value stays true there.
            boolean isIgnoringBatteryOptimizations = true;
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            String packageName = context.getPackageName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isIgnoringBatteryOptimizations= powerManager.isIgnoringBatteryOptimizations(packageName);
            }

            jsonObject.put("batteryOptimizationDisabled",isIgnoringBatteryOptimizations+"");
            // Current and maximum volume are sent together for both the ring and media streams, so
            // the server can compare them: ringVolume "3" with ringMaxVolume "7" means the ring
            // volume is at three sevenths.
            int maxVolume =  audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            jsonObject.put("ringMaxVolume",maxVolume+"");

            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            jsonObject.put("ringVolume",currentVolume+"");


            int audioMaxVolume =  audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            jsonObject.put("mediaMaxVolume",audioMaxVolume+"");

            int audioCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            jsonObject.put("mediaVolume",audioCurrentVolume+"");

            jsonObject.put("appVersion", String.valueOf(110));
            jsonObject.put("deviceOSVersion", Build.VERSION.RELEASE);
            jsonObject.put("os_sdk", String.valueOf(Build.VERSION.SDK_INT));
            jsonObject.put("deviceBrand", Build.BRAND + " " + Build.MODEL);

            params.put("eventPayload",jsonObject);

            RetrofitClient.createRetrofit().create(ApiService.class)
                    .postJsonBody(url, params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver(context, true, null) {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void handleResponse(Object result) {
                            ResponseBody resBody = (ResponseBody) result;
                            AppLogger.debug(resBody.toString());
                        }
                    });


        } catch (Exception ex) {
            AppLogger.error(ex);

        }
    }

    /**
     * Posts the getDeviceInfo map as form fields to the device registration URL. getDeviceInfo is
     * an argument, so it runs on the calling thread before the request is subscribed; only the
     * request itself moves to the io scheduler. A non-success response with a body is logged at
     * verbose level.
     */
    public void sendDeviceInfo(final Context context) {
        try {
            String DEVICE_INFO_REGISTRATION_URL = ApiUrls.getRegisterDeviceUrl();
            RetrofitClient.createRetrofit().create(ApiService.class)
                    .postFormFields(DEVICE_INFO_REGISTRATION_URL, getDeviceInfo())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseObserver(context, false, null)  {

                        @Override
                        public void handleResponse(Object result) {
                            // For this call handleResponse receives the Retrofit Response, so the
                            // status can be checked before the body is read.
                            Response response = (Response) result;
                            try {
                                if (!response.isSuccessful() && response.body() != null) {
                                    // string() consumes the OkHttp body, which can be read only
                                    // once.
                                    AppLogger.verbose("Response was not 200 : " + ((ResponseBody) response.body()).string());
                                }
                            } catch (Exception e) {
                                AppLogger.error(e);
                            }
                        }
                    });

        } catch (Exception e) {
            AppLogger.error(e);
        }
    }


    /**
     * Tells the server whether messaging is active for this device, sending userId, fcmId, the
     * flag, trackId and the fixed type "ANDROID_NB_PARTNER". Nothing is sent unless fcmId, trackId
     * and userId are all non-empty. The values are read at once on the calling thread, so logout
     * can clear preferences right after this call without changing what is sent.
     */
    public void sendTrackingStatus(final Context context, final boolean isActive) {

        String url = ApiUrls.getDeviceInfoMessagingUrl();
        String fcmId = PrefsHelper.getInstance().getFcmId();
        final String trackId = PrefsHelper.getInstance().getTrackId();
        final String userId = PrefsHelper.getInstance().getUserId();

        if (!TextUtils.isEmpty(fcmId)
                && !TextUtils.isEmpty(trackId)
                && !TextUtils.isEmpty(userId)) {

            RetrofitClient.createRetrofit().create(ApiService.class)
                    .setMessagingEnabled(url, userId, fcmId, isActive, trackId, "ANDROID_NB_PARTNER")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseObserver(context, false, null) {
                        // The empty override means BaseObserver's own onSubscribe does not run for
                        // this call, and the Disposable is not kept.
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void handleResponse(Object result) {
                            Response response = (Response) result;
                            try {
                                if (!response.isSuccessful() && response.body() != null) {
                                    AppLogger.verbose("Response was not 200 : " + ((ResponseBody) response.body()).string());
                                } else {
                                    AppLogger.success("Response successful and trackid " + trackId);
                                }
                            } catch (Exception e) {
                                AppLogger.error(e);
                            }
                        }
                    });
        }

    }

    /**
     * Fetches the Firebase instance token asynchronously, with both listeners on the main thread,
     * and stores every token under "fcmId". Messaging registration and sendDeviceInfo run only
     * while no partnerId is stored and the token is non-empty. A failed fetch shows a red toast
     * and logs the stored partner id with the exception.
     */
    public void registerFcmToken(final Context context) {
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult result) {
                            String token = result.getToken();
                            AppLogger.debug("onResponse: FCMService " + token);
                            PrefsHelper.getInstance().putString("fcmId", token);
                            // When a partnerId is already stored, a fresh token is only saved
                            // here; registration and device info are left to other code paths.
                            if (PrefsHelper.getInstance().getPartnerId() == null && !TextUtils.isEmpty(token)) {
                                try {
                                    String url = ApiUrls.getRegisterMessagingUrl();
                                    String fcmId = PrefsHelper.getInstance().getFcmId();
                                    String trackId = PrefsHelper.getInstance().getTrackId();
                                    String userId = PrefsHelper.getInstance().getUserId();
                                    // Registration additionally needs trackId and userId; if
                                    // either is empty only this request is skipped and
                                    // sendDeviceInfo below still runs.
                                    if (!TextUtils.isEmpty(fcmId)
                                            && !TextUtils.isEmpty(trackId)
                                            && !TextUtils.isEmpty(userId)) {
                                        RetrofitClient.createRetrofit().create(ApiService.class)
                                                .updateMessagingSettings(url, userId, fcmId, true, trackId, "ANDROID_NB_PARTNER")
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.io())
                                                .subscribe(new NonOkResponseCallback(INSTANCE, context, false, null));
                                    }
                                } catch (Exception e) {
                                    AppLogger.error(e);
                                }
                                // Runs even when the registration request was skipped or threw,
                                // because it sits outside that try block.
                                INSTANCE.sendDeviceInfo(context);
                            }

                        }
                    })
                    .addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            INSTANCE.showRedToast("Token registration failed");
                            AppLogger.debug(PrefsHelper.getInstance().getPartnerId());
                            AppLogger.error(e);
                        }
                    });
        } catch (Exception e) {
            AppLogger.debug(PrefsHelper.getInstance().getPartnerId());
            AppLogger.error(e);
        }
    }

    /**
     * Checks the session in the background; UserInfoCallback logs out on a 401.
     */
    public void getUserInfo(Context context, Activity activity) {
        // The request runs on the io scheduler and UserInfoCallback receives the result on the
        // main thread.
        RetrofitClient.createRetrofit().create(ApiService.class)
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UserInfoCallback(INSTANCE, context, false, null, context, activity));
    }

    /**
     * Logs the partner out (the menu's logout and a 401 from getUserInfo). sendTrackingStatus and
     * the TokenRefresher thread start before PrefsHelper.clear(). The thread runs concurrently
     * with the clear. Any exception stops the remaining logout steps and is only logged.
     */
    public void logout(Context context, Activity activity) {
        try {
            sendTrackingStatus(context, false);
            new Thread(TokenRefresher.instance).start();
            PrefsHelper.INSTANCE.clear();
            context.stopService(new Intent(context, LocationUploadService.class));
            // The start screen is launched before the current activity finishes, so the stack is
            // not left empty between the two steps.
            activity.startActivity(new Intent(activity, GetStartedActivity.class));
            activity.finish();
            context.stopService(new Intent(context, StickyNotificationService.class));
            NbPartnerFCMService.cancelNotification(context, null, 7);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The content of the fragments' shared progress dialog.
     */
    public View getProgressDialog(app.listeners.BaseActivity activity) {
        // Builds a new ProgressBar in the default indeterminate style for every call; the caller
        // decides where to show it.
        return new ProgressBar(activity);
    }

    /**
     * Logs under the fixed category "HSPartnerApp" with no extras, so Firebase receives a
     * SELECT_CONTENT event and an "HSPartnerApp" event; an empty event name logs nothing.
     */
    public void trackHsEvent(String event) {
        trackEvent("HSPartnerApp", event, new HashMap<>());
    }
}
