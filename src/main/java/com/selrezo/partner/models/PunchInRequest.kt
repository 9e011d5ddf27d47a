/*
 * Wraps one punchIn flag, declared var so callers can change it after construction.
 */
package com.selrezo.partner.models

data class PunchInRequest(
    var punchIn: Boolean
)
