package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 故障数据响应数据类
 */
data class AlertDataResponse(
    @SerializedName("data")
    val data: List<AlertItem>
)
