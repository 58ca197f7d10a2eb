package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 企业详情响应
 */
data class CompanyDetailResponse(
    @SerializedName("detail")
    val detail: CompanyDetail?
)
