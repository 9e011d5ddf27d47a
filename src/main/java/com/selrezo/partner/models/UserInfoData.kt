/*
 * Holds the user profile and account flags that Gson reads from a JSON object. Each property is
 * bound to the key in its @SerializedName, which can differ from the Kotlin name, as user_type
 * does for userType. Every property is nullable and defaults to null, so a key missing from the
 * payload leaves null. Readers must therefore treat a null Boolean as a third state, separate from
 * false.
 */
package com.selrezo.partner.models

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor.
 * navOptions holds a nested NavOptions object parsed from the same JSON.
 */
data class UserInfoData(
    @SerializedName("userLoginSource")
    val userLoginSource: String? = null,
    @SerializedName("isActivePlan")
    val isActivePlan: Boolean? = null,
    @SerializedName("isUserDisguiseOrNC")
    val isUserDisguiseOrNC: Boolean? = null,
    @SerializedName("premiumFilterEnabled")
    val premiumFilterEnabled: Boolean? = null,
    @SerializedName("imageAvailable")
    val imageAvailable: Boolean? = null,
    @SerializedName("ownedCount")
    val ownedCount: Int? = null,
    @SerializedName("premiumFilterEnabledResale")
    val premiumFilterEnabledResale: Boolean? = null,
    @SerializedName("premiumFilterEnabledCommercialBuy")
    val premiumFilterEnabledCommercialBuy: Boolean? = null,
    @SerializedName("aLog")
    val aLog: String? = null,
    @SerializedName("shorlistedCount")
    val shorlistedCount: Int? = null,
    @SerializedName("loggedInUserStatus")
    val loggedInUserStatus: String? = null,
    @SerializedName("user_type")
    val userType: String? = null,
    @SerializedName("phone")
    val phone: String? = null,
    @SerializedName("countryISO")
    val countryISO: String? = null,
    @SerializedName("requireEmail")
    val requireEmail: Boolean? = null,
    @SerializedName("premiumFilterEnabledCommercialRent")
    val premiumFilterEnabledCommercialRent: Boolean? = null,
    @SerializedName("isUserAdmin")
    val isUserAdmin: Boolean? = null,
    @SerializedName("countryCode")
    val countryCode: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("isLoggedIn")
    val isLoggedIn: Boolean? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("navOptions")
    val navOptions: NavOptions? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("rmAvailable")
    val rmAvailable: String? = null
)
