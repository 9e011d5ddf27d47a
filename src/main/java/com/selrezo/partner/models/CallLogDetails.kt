/*
 * Holds one call log entry; every field is nullable and defaults to null, so any field may be
 * absent.
 */
package com.selrezo.partner.models

import androidx.annotation.Keep

@Keep
data class CallLogDetails(
    val date: Long? = null,
    val duration: Int? = null,
    val number: String? = null,
    val type: String? = null
)
