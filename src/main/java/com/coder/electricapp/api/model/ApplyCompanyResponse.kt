/*
 * Wraps a reply whose data may be any JSON value or null.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class ApplyCompanyResponse(
    @SerializedName(value = "data") val data: Any? = null
)
