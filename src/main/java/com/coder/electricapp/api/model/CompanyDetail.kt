package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * 企业详情数据模型
 */
data class CompanyDetail(
    @SerializedName("id")
    val id: Int,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("code")
    val code: String,
    @SerializedName("legal_name")
    val legalName: String,
    @SerializedName("range")
    val range: String? = null,
    @SerializedName("reg_money")
    val regMoney: String? = null,
    @SerializedName("valid_date")
    val validDate: String? = null,
    @SerializedName("reg_date")
    val regDate: String? = null,
    @SerializedName("build_date")
    val buildDate: String,
    @SerializedName("address")
    val address: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("charge_name")
    val chargeName: String,
    @SerializedName("charge_phone")
    val chargePhone: String,
    @SerializedName("charge_type")
    val chargeType: Int,
    @SerializedName("image")
    val image: String,
    @SerializedName("remark")
    val remark: String? = null,
    @SerializedName("province")
    val province: String,
    @SerializedName("city")
    val city: String,
    @SerializedName("area")
    val area: String,
    @SerializedName("image_source")
    val imageSource: String
)
