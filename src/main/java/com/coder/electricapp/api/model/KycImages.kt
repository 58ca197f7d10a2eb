package com.coder.electricapp.api.model

/**
 * 实名认证提交的证件图片ID
 */
data class KycImages(
    val id_front_image_id: String,
    val id_back_image_id: String
)
