/*
 * Gson wrapper that unwraps the JSON detail object into MeterDetail.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class MeterDetailResponse(
    @SerializedName("detail")
    val detail: MeterDetail
)
