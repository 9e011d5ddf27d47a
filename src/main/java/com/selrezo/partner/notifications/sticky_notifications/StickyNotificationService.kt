/*
 * Runs a foreground service that keeps an ongoing notification with the partner's weekly job
 * summary. onCreate prepares a shared builder. onStartCommand promotes the service to the
 * foreground with a placeholder notification, then fetches the weekly metrics if a partner id is
 * stored and the network is connected, and starts location tracking during working hours. The
 * fetch callback runs on the main thread: it fills the expanded layout, registers the channel on
 * Android O and later, and re-posts notification id 7 from the shared builder, which replaces the
 * placeholder. START_STICKY asks the system to recreate the service after it is killed, and each
 * restart repeats these steps.
 */
package com.selrezo.partner.notifications.sticky_notifications

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.IBinder
import android.text.Html
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.network.RetrofitClient
import app.network.api.ApiService
import app.partner.util.ApiUrls
import app.partner.util.AppUtils
import app.partner.util.PrefsHelper
import com.selrezo.partner.R
import com.selrezo.partner.activities.MainActivity
import com.selrezo.partner.app.AppController
import com.selrezo.partner.notifications.AlaramBroadcast
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar

class StickyNotificationService : Service() {
    /**
     * Set in onCreate and fetched again in each successful refresh.
     */
    lateinit var notificationManager: NotificationManager
    /**
     * Built once per service instance and reused by every refresh, so settings applied here carry
     * into each rebuilt notification.
     */
    lateinit var builder: NotificationCompat.Builder
    /**
     * Holds the placeholder at first, then the latest summary notification passed to
     * startForeground.
     */
    lateinit var notification: Notification
    /**
     * The builder in onCreate and the channel created in onSuccess use this same id.
     */
    val channelId = "100013"
    val channelName = "STICKY"

    override fun onCreate() {
        super.onCreate()
        notificationManager =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        builder = NotificationCompat.Builder(applicationContext, channelId)
        builder.color = ContextCompat.getColor(applicationContext, R.color.colorAccent)
        builder.setSmallIcon(R.drawable.ic_notification)
        builder.setLargeIcon(
            BitmapFactory.decodeResource(
                applicationContext.resources,
                R.mipmap.ic_launcher
            )
        )
        builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
        // Ongoing and not auto-cancelled, so tapping the notification or clearing all
        // notifications leaves it in place.
        builder.setAutoCancel(false)
        builder.setOngoing(true)
        builder.setVibrate(AlaramBroadcast.vibratePattern)
        // The light is on for 3000 ms and then off for 3000 ms.
        builder.setLights(Color.RED, 3000, 3000)
        builder.priority = NotificationCompat.PRIORITY_HIGH
    }

    override fun onDestroy() {
        super.onDestroy()
        println("service killed" + 1)
    }

    /**
     * Returning null means clients cannot bind, so the service runs only through start requests.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The placeholder uses a different channel id from the sticky summary.
        val notificationBuilder =
            NotificationCompat.Builder(applicationContext, "DUMMY_CHANNEL")
        notificationBuilder.setSmallIcon(android.R.drawable.ic_notification_overlay)
        notificationBuilder.setOngoing(true)
        notificationBuilder.setCategory(Notification.CATEGORY_SERVICE)
        notificationBuilder.setLargeIcon(
            BitmapFactory.decodeResource(
                resources,
                R.mipmap.ic_launcher
            )
        )
        notificationBuilder.setContentTitle("Acme Job Summary")
        notificationBuilder.priority = NotificationCompat.PRIORITY_HIGH
        notificationBuilder.setAutoCancel(false)
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL)
        notification = notificationBuilder.build()
        notification.flags =
            Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR or Notification.FLAG_FOREGROUND_SERVICE
        // startForeground runs at once on every start, before any checks, because a service
        // started with startForegroundService must promptly enter the foreground. Id 7 is also the
        // id of the later summary, so the summary replaces this placeholder.
        startForeground(7, notification)
        // Without a stored partner id there is nothing to fetch, so the service stops.
        if (PrefsHelper.INSTANCE.getPartnerId() != null) {
            val connectivityManager = AppController.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
            // A missing active network counts as disconnected.
            val isConnected: Boolean = activeNetwork?.isConnected == true

            if (isConnected) {
                try {
                    // The request runs asynchronously, so this catch sees only failures thrown
                    // while setting it up; errors from the request arrive in onError.
                    subscribeToStickyData()
                    // Location tracking starts only inside working hours, and only if the
                    // subscription was set up without throwing.
                    if (AppUtils.INSTANCE.isWithinWorkingHours()){
                        AppUtils.INSTANCE.startLocationTracking(this)
                    }
                } catch (e: Exception) {
                    stopSelf()
                    e.printStackTrace()
                }
            } else {
                stopSelf()
            }
        } else {
            stopSelf()
        }
        return START_STICKY
    }

    /**
     * Runs when the user removes the app's task. Below Android 12 (S) the service asks for a fresh
     * foreground start of itself; on S and later it does not.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        println("service killed" + 2)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            ContextCompat.startForegroundService(
                applicationContext,
                Intent(this, StickyNotificationService::class.java)
            )
        }
    }

    /**
     * Pads values of 9 or less with a leading zero, so 7 gives "07" and 12 stays "12".
     */
    fun formatTwoDigits(number: Int) =
        if (number <= 9) "0$number" else number.toString()

    fun subscribeToStickyData() {
        // A new Retrofit client is created on each call. The request runs on the io scheduler, and
        // the result is handled on the main thread, where RemoteViews and notifications are
        // updated.
        RetrofitClient.createRetrofit().create(ApiService::class.java)
            .getStickyNotification(
                ApiUrls.weeklyMetricsUrl,
                PrefsHelper.INSTANCE.getPartnerId()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<StickyNotificationResponse> {
                override fun onSubscribe(d: Disposable) {
                }

                @SuppressLint("RemoteViewLayout")
                override fun onSuccess(response: StickyNotificationResponse) {
                    println("dcba1234 ${response.data}")
                    val context = applicationContext

                    // The partner id is checked again because it may have been cleared while the
                    // request was running.
                    if (PrefsHelper.INSTANCE.getPartnerId() != null) {
                        val intent =
                            Intent(applicationContext, MainActivity::class.java)
                        val pendingIntent: PendingIntent =

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // Android 12 and later require an explicit mutability flag.
                                // FLAG_UPDATE_CURRENT reuses the PendingIntent with request code 7
                                // and updates its extras.
                                PendingIntent.getActivity(
                                    applicationContext,
                                    7,
                                    intent,
                                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                                )
                            } else {
                                PendingIntent.getActivity(
                                    applicationContext,
                                    7,
                                    intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                )
                            }

                        // Fresh RemoteViews are made on every refresh. Only the expanded layout
                        // gets text below; the small layout is attached as it is.
                        val expandedStickyNotification = RemoteViews(
                            context.packageName,
                            R.layout.sticky_notification
                        )
                        val notificationLayoutSmall = RemoteViews(
                            context.packageName,
                            R.layout.sticky_notification_small_layout
                        )

                        // The views are attached to the shared builder before their text is set.
                        // This works because builder.build() runs further down, after the text is
                        // filled in.
                        builder.setCustomContentView(notificationLayoutSmall)
                        builder.setCustomBigContentView(expandedStickyNotification)
                        builder.priority = NotificationCompat.PRIORITY_HIGH
                        builder.setContentIntent(pendingIntent)

                        val data = response.data
                        // When data is null, the layouts are still attached and posted, just
                        // without the text filled in.
                        if (data != null) {
                            expandedStickyNotification.setTextViewText(
                                R.id.accept_staus_number,
                                formatTwoDigits(data.acceptedCount ?: 0)
                            )

                            expandedStickyNotification.setTextViewText(
                                R.id.reject_staus_number,
                                formatTwoDigits(data.rejectedCount ?: 0)
                            )

                            expandedStickyNotification.setTextViewText(
                                R.id.missed_staus_number,
                                formatTwoDigits(data.missedCount ?: 0)
                            )

                            expandedStickyNotification.setTextViewText(
                                R.id.tvJobsOffered, "Total Jobs offered to you - " +
                                        formatTwoDigits(data.offerCount ?: 0)
                            )

                            // A null wtdEarnings shows as 0. Otherwise the Double is concatenated
                            // as it is, so 1250.5 shows as "1250.5" in bold.
                            expandedStickyNotification.setTextViewText(
                                R.id.btnAmount,
                                Html.fromHtml("Total earnings this week: \u20B9 <b>" + (data.wtdEarnings ?: 0) + "</b>")
                            )
                            // Monday of the current week; moved back a week if it lies ahead of now
                            val lastMonday = Calendar.getInstance()
                            // Setting DAY_OF_WEEK keeps the current time of day and stays within
                            // the locale's current week. With a week that starts on Sunday, doing
                            // this on a Sunday lands on the next day, which the check below moves
                            // back seven days.
                            lastMonday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                            val today = Calendar.getInstance()
                            // Only the moved-back case is reset to midnight; otherwise the time of
                            // day does not matter, since only the day is compared and formatted.
                            if (lastMonday.after(today)) {
                                lastMonday.add(Calendar.DAY_OF_WEEK, -7)
                                lastMonday.set(Calendar.HOUR_OF_DAY, 0)
                                lastMonday.set(Calendar.MINUTE, 0)
                                lastMonday.set(Calendar.SECOND, 0)
                                lastMonday.set(Calendar.MILLISECOND, 0)
                            }
                            // On a Monday the text is "Till <monday>"; otherwise it is
                            // "From <monday> to <today>".
                            expandedStickyNotification.setTextViewText(
                                R.id.tvStickyDate,
                                if (lastMonday.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                                    "Till " + SimpleDateFormat("dd MMM").format(lastMonday.time)
                                } else {
                                    "From " + SimpleDateFormat("dd MMM").format(lastMonday.time) +
                                            " to " + SimpleDateFormat("dd MMM").format(
                                        today.time
                                    )
                                }
                            )

                        }

                        // The manager is fetched again here, replacing the one set in onCreate.
                        notificationManager =
                            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Creating a channel whose id already exists does not change its
                            // importance, so this call is effectively a no-op after the first
                            // refresh.
                            val notificationChannel = NotificationChannel(
                                channelId,
                                channelName,
                                NotificationManager.IMPORTANCE_HIGH
                            )
                            notificationChannel.enableLights(true)
                            notificationChannel.lightColor = Color.RED
                            notificationChannel.enableVibration(true)
                            notificationManager.createNotificationChannel(
                                notificationChannel
                            )
                            builder.setChannelId(channelId)

                        }

                        // The summary is posted under id 7, replacing the placeholder. It is then
                        // built a second time below so that startForeground keeps the service tied
                        // to the current summary.
                        notificationManager.notify(7, builder.build())
                        notification = builder.build()
                        // The same flags as the placeholder keep the summary ongoing, so the user
                        // cannot clear it.
                        notification.flags =
                            Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR or Notification.FLAG_FOREGROUND_SERVICE
                        startForeground(7, notification)
                    }
                }

                // A failed request leaves the notification that is already showing unchanged.
                override fun onError(e: Throwable) {
                }
            })
    }
}
