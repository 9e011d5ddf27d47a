/*
 * Shows a full-screen job offer, even over the lock screen, built from the strings in the
 * launching intent's "bundle" extra. onCreate copies every extra into fields, may swap to the
 * packers-and-movers layout based on deepLink, and then fills the views in a fixed order. Later
 * blocks overwrite what earlier ones wrote, so reordering them changes what the user sees. Card,
 * accept and reject taps go to listener objects that receive this activity, and a countdown runs
 * toward an absolute deadline. The public helpers act on the activity's buttons, its notification
 * id, and the alarm keyed by an id.
 */
package com.selrezo.partner.activities

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.listeners.ApprovalExpiryTimer
import app.listeners.BaseActivity
import app.listeners.OfferAcceptClickListener
import app.listeners.OfferRejectClickListener
import app.listeners.PackersMoversClickListener
import app.partner.util.AppUtils
import app.partner.util.PrefsHelper
import com.selrezo.partner.R
import com.selrezo.partner.notifications.AlaramBroadcast
import java.util.Calendar

class ExclusiveApprovalNotificationActivity : BaseActivity() {
    lateinit var handler: Handler
    @JvmField var leadId: String = ""
    @JvmField var auctionId: String = ""
    @JvmField var partnerId: String = ""
    @JvmField var partnerAuditId: String = ""
    var streetAddress: String = ""
    var locality: String = ""
    var serviceDate: String = ""
    var serviceSlot: String = ""
    var amount: String = ""
    var services: String = ""
    var leadType: String = ""
    var uniqueCode: String = ""
    var messageType: String = ""
    var fromAddress: String = ""
    var toAddress: String = ""
    var vehicleType: String = ""
    var bhkType: String = ""
    @JvmField var deepLink: String = ""
    var addOn: String = ""
    var relocationType: String = ""
    var pickUpDistance: String = ""
    var tripDistance: String = ""
    @JvmField var isOndemand: String = ""
    @JvmField var notificationId = 0
    /**
     * An absolute epoch time in milliseconds read from "currentTimeInFuture", not a duration; the
     * remaining time is derived from it in onCreate.
     */
    var futureTimeMillis: Long = 0
    /**
     * Held so onDestroy can stop the countdown.
     */
    var countDownTimer: CountDownTimer? = null

    override fun getScreenName(): String {
        return ExclusiveApprovalNotificationActivity::class.java.simpleName
    }

    // Marks the action as done for this id and cancels its pending alarm
    fun cancelAlarm(id: Int, context: Context) {
        // The flag is written before the alarm is cancelled, so it is set even if the cancel finds
        // no alarm. For example, id 7 gives the key "user_action_done7".
        PrefsHelper.INSTANCE.putBoolean("user_action_done$id", true)
        val intent = Intent(context, AlaramBroadcast::class.java)
        // A match requires the same request code and an equivalent intent, so id must be the one
        // the alarm was scheduled with. From Android S on, a mutability flag is required when
        // creating a PendingIntent.
        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Removes the scheduled alarm, then invalidates the PendingIntent itself so it cannot be
        // sent later.
        alarmManager.cancel(pendingIntent)
        pendingIntent.cancel()
    }

    /**
     * Fades both buttons to half opacity and drops their click listeners, so a second tap does
     * nothing. The safe calls make it a no-op for a button missing from the layout.
     */
    fun disableButtons() {
        this.findViewById<TextView>(R.id.btnAccept)?.animate()?.alpha(0.5f)
        this.findViewById<TextView>(R.id.btnAccept)?.setOnClickListener(null)
        this.findViewById<TextView>(R.id.btnReject)?.animate()?.alpha(0.5f)
        this.findViewById<TextView>(R.id.btnReject)?.setOnClickListener(null)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exclusive_approval_notification)
        // These flags let the offer appear over the keyguard and wake and hold the screen while it
        // is shown.
        this.window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )

        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so its posts run on the UI thread.
        handler = Handler()
        if (intent != null && intent.getBundleExtra("bundle") != null) {
            val bundleExtra = intent.getBundleExtra("bundle")
            if (bundleExtra != null) {
                // Each getString falls back to "" when the key is absent, so none of these fields
                // is null afterwards.
                leadId = bundleExtra.getString("leadId", "")
                auctionId = bundleExtra.getString("auctionId", "")
                partnerId = bundleExtra.getString("partnerId", "")
                partnerAuditId = bundleExtra.getString("partnerAuditId", "")
                streetAddress = bundleExtra.getString("streetAddress", "")
                locality = bundleExtra.getString("locality", "")
                serviceDate = bundleExtra.getString("serviceDate", "")
                serviceSlot = bundleExtra.getString("serviceSlot", "")
                services = bundleExtra.getString("services", "")
                futureTimeMillis = bundleExtra.getLong("currentTimeInFuture", 0L)
                amount = bundleExtra.getString("amount", "")
                leadType = bundleExtra.getString("leadType", "")
                // Without the key, notificationId is 0, and cancelNotification will then cancel
                // notification 0.
                notificationId = bundleExtra.getInt("notificationId", DEFAULT_VALUE)
                messageType = bundleExtra.getString("messageType", "")
                uniqueCode = bundleExtra.getString("uniqueCode", "")
                pickUpDistance = bundleExtra.getString("pickUpDistance", "")
                tripDistance = bundleExtra.getString("tripDistance", "")
                isOndemand = bundleExtra.getString("isOndemand", "")
                fromAddress= bundleExtra.getString("fromAddress", "")
                toAddress= bundleExtra.getString("toAddress", "")
                vehicleType=bundleExtra.getString("vehicleType", "")
                bhkType=bundleExtra.getString("bhkType", "")
                deepLink=bundleExtra.getString("deepLink", "")
                // This replaces the layout before any view lookup, so every findViewById below
                // targets the packers-and-movers layout. The comparison here is exact and
                // case-sensitive.
                if(deepLink=="EXCLUSIVE_PACKERS_MOVERS_OFFER" || deepLink=="PACKERS_MOVERS_OFFERS")
                    setContentView(R.layout.activity_exclusive_approval_notification_pnm)
                addOn= bundleExtra.getString("addOn", "")
                relocationType= bundleExtra.getString("relocationType", "")


                // The open event is reported only when both messageType and uniqueCode are
                // non-empty.
                if(!TextUtils.isEmpty(messageType) && !TextUtils.isEmpty(uniqueCode))
                    AppUtils.handleNotificationEvent(getString(R.string.notification_open),messageType,messageType, uniqueCode,this)
            }
        }

        // These three blocks write the same title view, so the last non-empty value wins. For
        // example, services "Cleaning" with bhkType "2BHK" shows "2BHK".
        if(!TextUtils.isEmpty(services)) {
            this.findViewById<TextView>(R.id.tvPropTitle)?.let {
                it.text = services
            }
        }
        if(!TextUtils.isEmpty(vehicleType)) {
            this.findViewById<TextView>(R.id.tvPropTitle)?.let {
                it.text = vehicleType
            }
        }
        if(!TextUtils.isEmpty(bhkType)) {
            this.findViewById<TextView>(R.id.tvPropTitle)?.let {
                it.text = bhkType
            }
        }

        if(!TextUtils.isEmpty(leadType)) {
            // Lead types not listed here fall back to "New Job".
            val titleText = when (leadType) {
                "HS_ELECTRICIAN_LEAD" -> "New Electrician Job"
                "HS_PLUMBING_LEAD" -> "New Plumbing Job"
                "HS_LEGALDOCUMENT_LEAD" -> "New Legal Document Job"
                "HS_PAINTING_LEAD" -> "New Painting Job"
                "HS_CLEANING_LEAD" -> "New Cleaning Job"
                "HS_SERVICEREPAIR_LEAD" -> "New Service Repair Job"
                "HS_SALESDOCUMENT_LEAD" -> "New Sales Document Job"
                "HS_PESTCONTROL_LEAD" -> "New Pest Control Job"
                "HS_SANITIZATION_LEAD" -> "New Sanitization Job"
                "HS_RENOVATION_LEAD" -> "New Renovation Job"
                "HOME_STORE_LEAD" -> "New Packers & Movers Job"
                "HS_INTERIOR_LEAD" -> "New Interior Job"
                "HS_CARPENTRY_LEAD" -> "New Carpentry Job"
                else -> "New Job"
            }
            findViewById<TextView>(R.id.tvTitle1).text = titleText
        }
        if (deepLink.equals(
                "CLEANING_OFFERS",
                ignoreCase = true
            ) || deepLink.equals("PACKERS_MOVERS_OFFERS", ignoreCase = true)
        ) {
            this.findViewById<TextView>(R.id.tvTitle)?.let {
                it.text = "New Job Offer for you!"
            }
        }
        try {
            // toLong throws on an empty or non-numeric serviceDate. The catch below then leaves
            // the date and time views as the layout set them. If the formatter returns fewer than
            // two parts, nothing is written.
            val array = AppUtils.INSTANCE.formatDateAndTime(serviceDate.toLong())
            if (array.size > 1) {
                this.findViewById<TextView>(R.id.tvStartDate)?.let {
                    // The year is serviceDate's own, so a January job offered in December shows
                    // the next year.
                    it.text =
                        array[0] + ' ' + Calendar.getInstance().apply { timeInMillis = serviceDate.toLong() }[Calendar.YEAR]
                }
                this.findViewById<TextView>(R.id.tvStartTime)?.let {
                    it.text = array[1]
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This runs after the date formatting, so for these deep links the slot replaces the
        // formatted time. The amount also replaces the lead-type title.
        if (deepLink.equals(
                "EXCLUSIVE_PACKERS_MOVERS_OFFER",
                ignoreCase = true
            ) || deepLink.equals("PACKERS_MOVERS_OFFERS", ignoreCase = true)
        ) {
            this.findViewById<TextView>(R.id.tvStartTime)?.let {
                it.text = serviceSlot
            }
            this.findViewById<TextView>(R.id.tvTitle1)?.let {
                it.text = "Amount: $amount INR"
            }
        }

        val fullAddress = "$streetAddress  $locality"
        // For the two packers-and-movers deep links, the street address is not written at all.
        if (!TextUtils.isEmpty(fullAddress) && deepLink != "EXCLUSIVE_PACKERS_MOVERS_OFFER" && deepLink != "PACKERS_MOVERS_OFFERS") {
            this.findViewById<TextView>(R.id.tvFullAddress)?.let {
                it.text = fullAddress
            }
        }

        if(!TextUtils.isEmpty(toAddress) ){
            this.findViewById<TextView>(R.id.tvToCity)?.let {
                it.text = toAddress
            }
        }

        if(!TextUtils.isEmpty(fromAddress)){
            this.findViewById<TextView>(R.id.tvFromCity)?.let {
                it.text = fromAddress
            }
        }
        // Applies to intra-city and movers-only moves, but not on-demand ones. The separate add-on
        // section is hidden in both branches below.
        if(("Intra City" == relocationType || "Movers Only" == relocationType) && isOndemand!="true"){
            this.findViewById<ConstraintLayout>(R.id.clAddOn)?.let {
                it.visibility = View.GONE
            }
            if(!TextUtils.isEmpty(addOn)) {
                // The add-on reuses the destination row: it overwrites the toAddress written above
                // and relabels the row. For example, addOn "Packing" shows "Add On: Packing" with
                // a green icon.
                this.findViewById<TextView>(R.id.tvToCity)?.let {
                    it.text = addOn
                }
                this.findViewById<TextView>(R.id.tvTo)?.let {
                    it.text = "Add On"
                }
                this.findViewById<TextView>(R.id.tvTo)?.let {
                    it.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_circle_outline_green, 0, 0, 0)
                }
            }else{
                // With no add-on, the second time row is hidden as well.
                this.findViewById<ConstraintLayout>(R.id.clTime1)?.let {
                    it.visibility = View.GONE
                }
                this.findViewById<ConstraintLayout>(R.id.clAddOn)?.let {
                    it.visibility = View.GONE
                }
            }
        }
        // Inter-city moves keep the add-on section and fill it, or hide it when addOn is empty.
        // isOndemand is not checked here, so the on-demand block below can still overwrite it.
        if("Inter City" == relocationType){
            if(!TextUtils.isEmpty(addOn)) {
                this.findViewById<TextView>(R.id.tvFullAddOn)?.let {
                    it.text = addOn
                }
            }else{
                this.findViewById<ConstraintLayout>(R.id.clAddOn)?.let {
                    it.visibility = View.GONE
                }
            }
        }
        // Only the exact string "true" matches. This block runs after the date, slot and add-on
        // steps and overwrites their views with distances and pickup and drop labels.
        if (isOndemand == "true") {
            this.findViewById<TextView>(R.id.tvDate)?.let {
                it.text = "Pickup Distance"
            }
            this.findViewById<TextView>(R.id.tvTime)?.let {
                it.text = "Trip Distance"
            }
            this.findViewById<TextView>(R.id.tvStartDate)?.let {
                it.text = pickUpDistance
            }
            this.findViewById<TextView>(R.id.tvStartTime)?.let {
                it.text = tripDistance
            }
            this.findViewById<ConstraintLayout>(R.id.clTime1)?.let {
                it.visibility = View.GONE
            }
            this.findViewById<TextView>(R.id.tvFrom)?.let {
                it.text = "PickUp"
            }
            this.findViewById<TextView>(R.id.tvAddOn)?.let {
                it.text = "Drop"
            }
            this.findViewById<TextView>(R.id.tvFullAddOn)?.let {
                // The drop address takes the add-on slot, replacing any add-on text written by the
                // inter-city branch.
                it.text = toAddress
            }
            this.findViewById<TextView>(R.id.tvFullAddOn)?.let {
                it.setTextSize(15.0f)
            }

            this.findViewById<ImageView>(R.id.ivAddOn)?.let {
                it.setImageDrawable(this.getDrawable(R.drawable.ic_location))
            }
            this.findViewById<ImageView>(R.id.ivClock)?.let {
                // INVISIBLE rather than GONE, so the hidden icons keep their space and the row
                // layout does not shift.
                it.visibility = View.INVISIBLE
            }
            this.findViewById<ImageView>(R.id.ivImageCalander)?.let {
                it.visibility = View.INVISIBLE
            }
        }

        // Each listener receives this activity rather than individual values.
        this.findViewById<ConstraintLayout>(R.id.clCardClick)?.setOnClickListener(
            PackersMoversClickListener(
                this
            )
        )
        this.findViewById<TextView>(R.id.btnReject)?.setOnClickListener(
            OfferRejectClickListener(
                this
            )
        )
        this.findViewById<TextView>(R.id.btnAccept)?.setOnClickListener(
            OfferAcceptClickListener(
                this
            )
        )
        // Example: a deadline 60,000 ms from now gives remaining = 60000. A passed deadline gives
        // zero or less. A missing "currentTimeInFuture" leaves futureTimeMillis at 0, so remaining
        // is the negative of the current epoch time.
        val remaining = futureTimeMillis - System.currentTimeMillis()
        countDownTimer = ApprovalExpiryTimer(this@ExclusiveApprovalNotificationActivity, remaining).start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it cannot fire after the activity is gone.
        countDownTimer?.cancel()
    }

    fun cancelNotification() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels by id alone, with no tag, so it only removes a notification posted without a tag
        // under the same id.
        notificationManager.cancel(notificationId);
    }

    companion object {
        /**
         * Fallback notification id used when the bundle has no "notificationId".
         */
        const val DEFAULT_VALUE = 0
    }
}
