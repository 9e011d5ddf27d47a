/*
 * Leaf entry nested in EligibleModel.subScreens; flags default false, strings empty.
 */
package com.selrezo.partner.models

data class SubScreenModel(
    val name: String? = "",
    val en: String? = "",
    val enabled: Boolean = false,
    val endRecording: Boolean = false
)
