/*
 * Wrapper whose items list Gson fills from the JSON items array.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class DeviceLightsResponse(
    @SerializedName("items") val items: List<DeviceLightItem>
)
