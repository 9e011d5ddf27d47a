/*
 * Top-level settings holding a project key and a list of EligibleModel screens.
 */
package com.selrezo.partner.models

data class SmartLook(
    val enabled: Boolean = false,
    val projectKey: String? = "",
    val activeScreens: List<EligibleModel>? = null
)
