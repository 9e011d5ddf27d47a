package com.selrezo.partner.models

/**
 * A job-status filter choice: key is what the server takes, value is the label shown.
 */
data class JobStatus(val key: String, val value: String)
