package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 故障数据请求参数数据类
 */
data class AlertDataRequest(
    @SerializedName("page")
    val page: Int,
    @SerializedName("limit")
    val limit: Int,
    @SerializedName("search")
    val search: AlertSearchParams
)
