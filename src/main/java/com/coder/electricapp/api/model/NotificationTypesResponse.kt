/*
 * Reads the JSON items object as a string-to-string map.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class NotificationTypesResponse(
    @SerializedName("items") val items: Map<String, String>
)
