/*
 * Wraps one non-null fullUrl string; FullUrlResponse nests it as data.
 */
package com.selrezo.partner.models

data class Data(
    val fullUrl: String,
)
