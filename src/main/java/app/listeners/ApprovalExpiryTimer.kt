/*
 * Counts down an approval offer on the given activity's screen, rewriting its expiry label once
 * per second. When time runs out it marks the offer expired, cancels the activity's notification
 * and disables the activity's buttons. The owner must call start() for the countdown to run.
 */
package app.listeners

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.widget.TextView
import com.selrezo.partner.R
import com.selrezo.partner.activities.ExclusiveApprovalNotificationActivity
import java.util.concurrent.TimeUnit

class ApprovalExpiryTimer(private val activity: ExclusiveApprovalNotificationActivity, millisIn: Long) : CountDownTimer(millisIn, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // The remainder is seconds past the whole minute, so 125000 ms gives 2 minutes and 125 -
        // 120 = 5 seconds, shown as "02:05".
        activity.findViewById<TextView>(R.id.tvOfferExpire).text =
            "Offer Expires in " + java.lang.String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))) + " Minutes"
    }

    override fun onFinish() {
        activity.findViewById<TextView>(R.id.tvOfferExpire).text = "Offer Expired for you"
        val applicationContext = activity.applicationContext
        (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(activity.notificationId)
        // The broadcast that closes system dialogs is sent only below API 31; cancelling the
        // notification and disabling the buttons happen on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            applicationContext.sendBroadcast(Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"))
        }
        activity.disableButtons()
    }
}
