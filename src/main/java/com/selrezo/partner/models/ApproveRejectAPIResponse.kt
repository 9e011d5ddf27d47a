/*
 * Gson maps the JSON keys msg and sts here; missing keys stay null.
 */
package com.selrezo.partner.models

import com.google.gson.annotations.SerializedName

data class ApproveRejectAPIResponse(

	@field:SerializedName("msg")
	val msg: String? = null,

	@field:SerializedName("sts")
	val sts: Int? = null
)
