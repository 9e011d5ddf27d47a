/*
 * Holds the weekly job counts and earnings for the sticky notification; the service shows a null
 * count or a null earnings value as zero.
 */
package com.selrezo.partner.notifications.sticky_notifications

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class StickyNotificationData(
    val acceptedCount: Int?,
    val missedCount: Int?,
    val rejectedCount: Int?,
    val showStickyNotification: Boolean?,
    val wtdEarnings: Double?,
    val offerCount: Int?
) : Serializable
