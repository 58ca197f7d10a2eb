/*
 * Reads the JSON data array into a list of NotificationItem entries.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class NotificationListResponse(
    @SerializedName("data") val data: List<NotificationItem>
)
