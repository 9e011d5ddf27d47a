/*
 * Reply envelope whose data carries fullUrl; seoData accepts any type.
 */
package com.selrezo.partner.models

data class FullUrlResponse(
    val data: Data,
    val message: String,
    val otherParams: OtherParams,
    val seoData: Any,
    val status: Int,
    val statusCode: Int,
)
