/*
 * Gson wrapper reading the JSON items array into MeterItem objects.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class MeterDataResponse(
    @SerializedName("items")
    val items: List<MeterItem>
)
