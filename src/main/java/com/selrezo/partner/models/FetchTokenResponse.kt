/*
 * Carries an OAuth token response; field names match its snake_case keys.
 */
package com.selrezo.partner.models

data class FetchTokenResponse(
    val access_token: String,
    val expires_in: Int,
    val id_token: String,
    val scope: String,
    val token_type: String
)
