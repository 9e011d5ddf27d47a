/*
 * Wraps the sticky-notification payload; of its fields, the service reads only data.
 */
package com.selrezo.partner.notifications.sticky_notifications

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class StickyNotificationResponse(
    val data: StickyNotificationData?,
    val entity: Entity?,
    val msg: String?,
    val sts: Int?
) : Serializable
