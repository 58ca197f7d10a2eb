/*
 * Groups a light's four readings, each a DeviceParam, under the JSON keys current, voltage,
 * out_current and alert.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class DeviceLightParams(
    @SerializedName("current") val current: DeviceParam,
    @SerializedName("voltage") val voltage: DeviceParam,
    @SerializedName("out_current") val outCurrent: DeviceParam,
    @SerializedName("alert") val alert: DeviceParam
)
