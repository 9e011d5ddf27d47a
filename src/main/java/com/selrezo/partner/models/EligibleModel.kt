/*
 * Describes one entry of SmartLook.activeScreens, optionally nesting SubScreenModel entries;
 * strings default empty.
 */
package com.selrezo.partner.models

data class EligibleModel(
    val aName: String? = "",
    val en: String? = "",
    val smEnable: Boolean = false,
    val subScreens: List<SubScreenModel>? = null,
    val endRecording: Boolean = false
)
