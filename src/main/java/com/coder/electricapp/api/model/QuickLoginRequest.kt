/*
 * Request body for logging in with a phone number and a verification code.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * The type and country_iso fields default to phone and CN, so callers supply only the phone number
 * and code, and code is sent as an Int.
 */
data class QuickLoginRequest(
    @SerializedName("type") val type: String = "phone",
    @SerializedName("country_iso") val countryIso: String = "CN",
    @SerializedName("phone_number") val phoneNumber: String,
    @SerializedName("code") val code: Int
)
