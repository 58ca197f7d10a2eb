package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 实名认证证件图片详情
 */
data class KycImageDetail(
    @SerializedName("_id")
    val id: String,
    @SerializedName("md5")
    val md5: String,
    @SerializedName("size")
    val size: Int,
    @SerializedName("tye")
    val type: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("path")
    val path: String,
    @SerializedName("thumb_path")
    val thumbPath: String,
    @SerializedName("upload_user")
    val uploadUser: String,
    @SerializedName("upload_user_id")
    val uploadUserId: Int,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("path_origin")
    val pathOrigin: String
)
