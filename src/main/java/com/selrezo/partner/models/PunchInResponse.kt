/*
 * Pairs a PunchInData record with a msg text, an sts code and an untyped entity.
 */
package com.selrezo.partner.models

data class PunchInResponse(
    val punchInData: PunchInData,
    val entity: Any,
    val msg: String,
    val sts: Int
)
