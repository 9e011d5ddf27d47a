/*
 * Describes one supervisor entry in PunchInData.supervisorSet, with active and partner flags.
 */
package com.selrezo.partner.models

data class SupervisorSet(
    val active: Boolean,
    val id: String,
    val name: String,
    val partner: Boolean,
    val phone: String
)
