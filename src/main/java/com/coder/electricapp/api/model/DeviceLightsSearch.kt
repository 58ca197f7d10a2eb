/*
 * Search filter whose id defaults to 0 when built without arguments.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class DeviceLightsSearch(
    @SerializedName("id") val id: Int = 0
)
