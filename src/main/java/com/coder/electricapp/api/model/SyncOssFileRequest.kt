package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 同步OSS文件请求数据类
 */
data class SyncOssFileRequest(
    @SerializedName("md5")
    val md5: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("path")
    val path: String
)
