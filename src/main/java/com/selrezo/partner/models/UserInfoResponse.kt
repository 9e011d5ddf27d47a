/*
 * Wraps a user info reply around UserInfoData; status and statusCode are the only non-null fields,
 * and seoData is typed Any to accept any JSON shape.
 */
package com.selrezo.partner.models

import com.google.gson.annotations.SerializedName

data class UserInfoResponse(
    @SerializedName("data")
    val data: UserInfoData? = null,
    @SerializedName("seoData")
    val seoData: Any? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("otherParams")
    val otherParams: UiOtherParams? = null,
    @SerializedName("status")
    val status: Int,
    @SerializedName("statusCode")
    val statusCode: Int
)
