package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 电工证件正反面图片
 */
data class ElectricianImages(
    @SerializedName("id_front_image")
    val idFrontImage: String,
    @SerializedName("id_back_image")
    val idBackImage: String,
    val idFrontImagePath: String = "",
    val idBackImagePath: String = ""
)
