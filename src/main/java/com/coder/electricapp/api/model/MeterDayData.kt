/*
 * Gson model of one dated power value; id maps from JSON _id.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class MeterDayData(
    @SerializedName("_id")
    val id: String,
    
    @SerializedName("date")
    val date: String,
    
    @SerializedName("power")
    val power: Double
)
