/*
 * Wraps a single notification id, serialized by Gson under key id.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class NotificationDetailRequest(
    @SerializedName("id") val id: Int,
)
