/*
 * Holds one untyped value, any, which defaults to null.
 */
package com.selrezo.partner.models

data class UiOtherParams( val any: Any? = null ,
)
