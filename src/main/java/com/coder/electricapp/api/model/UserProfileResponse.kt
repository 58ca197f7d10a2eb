/*
 * Holds a user profile parsed from JSON by Gson, with each property bound to its snake_case key
 * through @SerializedName, so Kotlin property names can differ from the JSON keys.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * Because "super" is a Kotlin keyword, that key is read into isSuper. The two nested objects are
 * parsed into UserEsCount and EcEsCount.
 */
data class UserProfileResponse(
    @SerializedName("uid") val uid: Int,
    @SerializedName("international_number") val internationalNumber: String,
    @SerializedName("nickname") val nickname: String,
    @SerializedName("referral_code") val referralCode: String,
    @SerializedName("register_time") val registerTime: String,
    @SerializedName("kyc_status") val kycStatus: Int,
    @SerializedName("company_apply_status") val companyApplyStatus: Int,
    @SerializedName("ec_apply_status") val ecApplyStatus: Int,
    @SerializedName("super") val isSuper: Boolean,
    @SerializedName("tester") val isTester: Boolean,
    @SerializedName("id_card_name") val idCardName: String,
    @SerializedName("id_card_number") val idCardNumber: String,
    @SerializedName("user_es_count") val userEsCount: UserEsCount,
    @SerializedName("ec_es_count") val ecEsCount: EcEsCount,
)
