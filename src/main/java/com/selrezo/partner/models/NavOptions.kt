/*
 * Gson maps the cpmsPM key; it stays null when the key is absent.
 */
package com.selrezo.partner.models

import com.google.gson.annotations.SerializedName

data class NavOptions(

	@field:SerializedName("cpmsPM")
	val cpmsPM: Boolean? = null
)
