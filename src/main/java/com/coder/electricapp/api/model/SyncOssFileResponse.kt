package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 同步OSS文件响应数据类
 */
data class SyncOssFileResponse(
    @SerializedName("id")
    val id: String
)
