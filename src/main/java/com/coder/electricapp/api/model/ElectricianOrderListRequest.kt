package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 电工端订单列表请求
 */
data class ElectricianOrderListRequest(
    @SerializedName("page")
    val page: Int,
    @SerializedName("limit")
    val limit: Int,
    @SerializedName("search")
    val search: ElectricianOrderListSearch
)
