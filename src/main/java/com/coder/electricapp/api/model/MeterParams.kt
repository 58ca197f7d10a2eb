/*
 * Groups four meter readings, each mapped by Gson from the JSON key of the same name.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class MeterParams(
    @SerializedName("current") val current: MeterParam,
    @SerializedName("voltage") val voltage: MeterParam,
    @SerializedName("temperature") val temperature: MeterParam,
    @SerializedName("humidity") val humidity: MeterParam
)
