/*
 * One named reading whose value is typed Any, so it can hold numbers or text. toSmartLightData
 * joins it with the unit and passes the color along.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class DeviceParam(
    @SerializedName("name") val name: String,
    @SerializedName("field") val field: String,
    @SerializedName("unit") val unit: String,
    @SerializedName("value") val value: Any,
    @SerializedName("color") val color: String
)
