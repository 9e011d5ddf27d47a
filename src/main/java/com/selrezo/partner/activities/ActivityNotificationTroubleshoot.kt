/*
 * Runs notification checks and shows their results row by row. runTests disables the button,
 * resets passedTests and launches CheckStatusCoroutine on a main-thread scope. runDiagnostics and
 * enableTestButton are the calls the checks can use to update a row and the button. Cancelling the
 * scope on destroy stops any run still going.
 */
package com.selrezo.partner.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import app.listeners.BaseActivity
import app.listeners.CheckStatusCoroutine
import app.listeners.IconStatusUpdateTask
import com.selrezo.partner.R
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Notification troubleshooting: runs CheckStatusCoroutine's checks when opened, and again from the
 * run-test button once a run is over.
 */
class ActivityNotificationTroubleshoot : BaseActivity() {
    // The Play services status code of the last run.
    var playServicesStatus = 0
    @JvmField var runTestEnabled = false
    // Passed checks of the current run.
    @JvmField var passedTests = 0
    val disposables = CompositeDisposable()
    /**
     * Bound to Dispatchers.Main, so launched work may touch views; it lives as long as the
     * activity.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun getScreenName(): String {
        return ActivityNotificationTroubleshoot::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_troubleshoot)
        // Each check row reuses one layout with a tv_label, so the five labels are filled in from
        // this map.
        mapOf(
            R.id.layout_ts_playService to "Google Play services",
            R.id.layout_ts_deviceSetting to "Battery optimisation",
            R.id.layout_ts_notificationSetting to "Notification channels",
            R.id.layout_ts_tokenRegistration to "Notification token",
            R.id.layout_ts_testPushNotification to "Test notification"
        ).forEach { (row, label) -> findViewById<View>(row).findViewById<TextView>(R.id.tv_label).text = label }
        findViewById<View>(R.id.btn_run_test).setOnClickListener { runTests() }
        // The first run starts as soon as the screen opens, without a tap.
        runTests()
    }

    fun runTests() {
        enableTestButton(false)
        // Reset before launching, so a repeated run counts from zero.
        passedTests = 0
        findViewById<TextView>(R.id.tv_run_test).setText(R.string.troubleshoot_running)
        scope.launch { CheckStatusCoroutine(this@ActivityNotificationTroubleshoot).checkStatus() }
    }

    fun runDiagnostics(success: Boolean, icon: ImageView, errorGroup: Group, progressBar: ProgressBar) {
        // Each row update runs as its own coroutine on the same scope, so it is cancelled with the
        // activity.
        scope.launch { IconStatusUpdateTask(icon, progressBar, success, errorGroup, this@ActivityNotificationTroubleshoot).run() }
    }

    fun enableTestButton(enabled: Boolean) {
        findViewById<View>(R.id.btn_run_test).isEnabled = enabled
    }

    override fun onDestroy() {
        // Cancelled first, so no check or row update runs against a destroyed activity.
        scope.cancel()
        disposables.dispose()
        super.onDestroy()
    }
}
