/*
 * Immutable request pairing an action string with a uId.
 */
package com.example.myjacket.models

import androidx.annotation.Keep

@Keep
data class JacketUpdateRequest(
    val action: String,
    val uId: String
)
