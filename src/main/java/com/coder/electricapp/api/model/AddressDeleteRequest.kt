package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 地址删除请求数据类
 */
data class AddressDeleteRequest(
    @SerializedName("id")
    val id: Int
)

/**
 * 地址删除响应（与地址添加响应相同）
 */
typealias AddressDeleteResponse = AddressAddResponse
