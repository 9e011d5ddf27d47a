/*
 * Runs the troubleshooting screen's checks one after another: Play services, battery optimization,
 * notification settings, the stored FCM token, then a test push request. Each step first shows its
 * row's spinner and waits one second. Most results go back through runDiagnostics with the row's
 * tick, error group and spinner. The battery result goes to DeviceIconUpdateTask and the push
 * response to TroubleshootTestCallback. checkStatus writes playServicesStatus and runTestEnabled
 * on the activity and touches views directly, so it must run in a coroutine on the main thread.
 */
package app.listeners

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.app.NotificationManagerCompat
import app.network.RetrofitClient
import app.network.api.ApiService
import app.partner.util.PrefsHelper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.selrezo.partner.R
import com.selrezo.partner.activities.ActivityNotificationTroubleshoot
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CheckStatusCoroutine(private val troubleshoot: ActivityNotificationTroubleshoot) {

    suspend fun checkStatus() {
        troubleshoot.findViewById<View>(R.id.layout_ts_playService).findViewById<ProgressBar>(R.id.pb_loading).setVisibility(View.VISIBLE)
        delay(1000)
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val serviceAvailability = googleApiAvailability.isGooglePlayServicesAvailable(troubleshoot)
        // SUCCESS is the only status code that passes.
        troubleshoot.playServicesStatus = serviceAvailability
        val runTest = serviceAvailability == ConnectionResult.SUCCESS
        if (!runTest) {
            if (googleApiAvailability.isUserResolvableError(troubleshoot.playServicesStatus)) {
                // getErrorDialog may return null, hence the safe call. The dialog is offered only
                // for user-resolvable errors, and the row still reports failure either way.
                val dialog = googleApiAvailability.getErrorDialog(troubleshoot, troubleshoot.playServicesStatus, 2404)
                dialog?.show()
            }
        }
        // The same three views are looked up from each row's layout; the rows differ only in which
        // container they search.
        troubleshoot.runDiagnostics(
            runTest,
            troubleshoot.findViewById<View>(R.id.layout_ts_playService).findViewById<ImageView>(R.id.iv_tick),
            troubleshoot.findViewById<View>(R.id.layout_ts_playService).findViewById(R.id.group_error),
            troubleshoot.findViewById<View>(R.id.layout_ts_playService).findViewById(R.id.pb_loading))

        troubleshoot.findViewById<View>(R.id.layout_ts_deviceSetting).findViewById<ProgressBar>(R.id.pb_loading).setVisibility(View.VISIBLE)
        delay(1000)
        val powerManager = troubleshoot.getSystemService(Context.POWER_SERVICE) as PowerManager
        val packageName = troubleshoot.getPackageName()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 runTestEnabled is not assigned here, so the battery row shows whatever
            // value the activity already held.
            troubleshoot.runTestEnabled = powerManager.isIgnoringBatteryOptimizations(packageName)
        }
        // This launch runs in a new scope that checkStatus does not wait on, so the notification
        // check proceeds at once. The flag is read when the block is created.
        CoroutineScope(Dispatchers.Main).launch { DeviceIconUpdateTask(troubleshoot, troubleshoot.runTestEnabled).run() }

        troubleshoot.findViewById<View>(R.id.layout_ts_notificationSetting).findViewById<ProgressBar>(R.id.pb_loading).setVisibility(View.VISIBLE)
        delay(1000)
        // On API 26 and later the check passes when the app's notifications are on and no channel
        // is blocked, so an empty channel list also passes.
        val runTests = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat.from(troubleshoot.applicationContext).areNotificationsEnabled() &&
            NotificationManagerCompat.from(troubleshoot.applicationContext)
                .notificationChannels
                .none { (it.importance) == NotificationManager.IMPORTANCE_NONE }
        } else {
            NotificationManagerCompat.from(troubleshoot.applicationContext).areNotificationsEnabled()
        }
        // This row reports failure through group_error_2 rather than group_error.
        troubleshoot.runDiagnostics(
            runTests, troubleshoot.findViewById<View>(R.id.layout_ts_notificationSetting).findViewById(R.id.iv_tick), troubleshoot.findViewById<View>(R.id.layout_ts_notificationSetting).findViewById(R.id.group_error_2), troubleshoot.findViewById<View>(R.id.layout_ts_notificationSetting).findViewById(
                R.id.pb_loading))

        troubleshoot.findViewById<View>(R.id.layout_ts_tokenRegistration).findViewById<ProgressBar>(R.id.pb_loading).setVisibility(View.VISIBLE)
        delay(1000)
        // Reads fcmId each time it is called, so a null or empty token fails the row.
        fun isNotEmpty(): Boolean {
            return !TextUtils.isEmpty(PrefsHelper.INSTANCE.fcmId)
        }
        troubleshoot.runDiagnostics(
            isNotEmpty(), troubleshoot.findViewById<View>(R.id.layout_ts_tokenRegistration).findViewById<ImageView>(R.id.iv_tick), troubleshoot.findViewById<View>(R.id.layout_ts_tokenRegistration).findViewById(R.id.group_error), troubleshoot.findViewById<View>(R.id.layout_ts_tokenRegistration).findViewById(
                R.id.pb_loading))

        troubleshoot.findViewById<View>(R.id.layout_ts_testPushNotification).findViewById<ProgressBar>(R.id.pb_loading).setVisibility(View.VISIBLE)
        delay(1000)

        // The request runs on the IO scheduler and delivers to the callback on the main thread. If
        // no phone is stored it is sent with an empty string. checkStatus does not wait for the
        // response.
        RetrofitClient.createRetrofit().create(ApiService::class.java).fetchDeepLink(
            "https://api.service.example/api/v1/partner/testPush", PrefsHelper.INSTANCE.getString("userPhone", ""), "Test"
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(TroubleshootTestCallback(troubleshoot, troubleshoot.applicationContext, troubleshoot.disposables))
        // The test button is enabled as soon as the request is subscribed, before any push
        // response arrives.
        troubleshoot.enableTestButton(true)
    }
}
