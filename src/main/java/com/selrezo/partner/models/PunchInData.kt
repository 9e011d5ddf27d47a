/*
 * Holds one partner record: contact details, overall and per-mode (exclusive and fanout)
 * acceptance and cancellation percentages, ratings, the punchIn state and the attached
 * supervisors.
 */
package com.selrezo.partner.models

/**
 * Fields typed Any can hold a value of any type, so callers must check the type before using them;
 * every field is declared non-null.
 */
data class PunchInData(
    val acceptancePercentage: Double,
    val active: Boolean,
    val avgRating: Double,
    val cancelledPercentage: Double,
    val configured: Any,
    val contactOrder: Any,
    val createdBy: String,
    val createdOn: Long,
    val description: Any,
    val email: String,
    val exclusiveAcceptancePercentage: Double,
    val exclusiveCancelledPercentage: Double,
    val fanoutAcceptancePercentage: Double,
    val fanoutCancelledPercentage: Double,
    val id: String,
    val lastUpdatedBy: String,
    val lastUpdatedOn: Long,
    val mobile: String,
    val name: String,
    val punchIn: Boolean,
    val rating: Double,
    val supervisorSet: List<SupervisorSet>,
    val telephone: Any,
    val totalRatings: Int,
    val verified: Any
)
