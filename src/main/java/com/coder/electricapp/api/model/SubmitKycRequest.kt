package com.coder.electricapp.api.model

/**
 * 实名认证提交请求数据类
 */
data class SubmitKycRequest(
    val id_card_name: String,
    val id_card_number: String,
    val images: KycImages
)
