/*
 * Forms the JSON body of a company application, each property sent under its snake_case key.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is non-null and required; charge type is the only number, while the build date and
 * image go as plain strings whose format the caller sets.
 */
data class ApplyCompanyRequest(
    @SerializedName(value = "name") val name: String,
    @SerializedName(value = "code") val code: String,
    @SerializedName(value = "legal_name") val legalName: String,
    @SerializedName(value = "build_date") val buildDate: String,
    @SerializedName(value = "province") val province: String,
    @SerializedName(value = "city") val city: String,
    @SerializedName(value = "area") val area: String,
    @SerializedName(value = "address") val address: String,
    @SerializedName(value = "charge_name") val chargeName: String,
    @SerializedName(value = "charge_phone") val chargePhone: String,
    @SerializedName(value = "charge_type") val chargeType: Int,
    @SerializedName(value = "image") val image: String
)
