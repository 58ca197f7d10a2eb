/*
 * Gson wrapper whose data field holds the KycDetail, declared nullable with a null default.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class KycDetailResponse(
    @SerializedName("data")
    val data: KycDetail? = null
)
