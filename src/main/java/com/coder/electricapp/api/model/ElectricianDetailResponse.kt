/*
 * Wraps the nullable electrician detail object read from a JSON response.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class ElectricianDetailResponse(
    @SerializedName("detail")
    val detail: ElectricianDetail?
)
