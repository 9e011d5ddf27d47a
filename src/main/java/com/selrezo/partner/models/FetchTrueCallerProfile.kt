/*
 * Holds a user profile whose snake_case fields mirror OpenID Connect claims such as sub and
 * phone_number.
 */
package com.selrezo.partner.models

data class FetchTrueCallerProfile(
    val family_name: String,
    val given_name: String,
    val phone_number: String,
    val phone_number_country_code: String,
    val phone_number_verified: Boolean,
    val picture: String,
    val sub: String
)
