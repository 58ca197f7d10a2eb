/*
 * Filter of an id and a nullable type; Gson omits a null type by default.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class NotificationSearchParams(
    @SerializedName("id") val id: Int,
    @SerializedName("type") val type: String?,
)
