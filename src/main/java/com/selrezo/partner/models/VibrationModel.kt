/*
 * Holds optional vibration settings, and each one defaults to null when omitted.
 */
package com.selrezo.partner.models

data class VibrationModel(val shouldVibrate:Boolean? = null, val vibrationLength:Int? = null, val waveNumber:Int? = null) {
}
