/*
 * Request body that asks for a verification code to be sent to a phone number.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * Uses the same type and country defaults as QuickLoginRequest but has no code field.
 */
data class SendVerificationCodeRequest(
    @SerializedName("type") val type: String = "phone",
    @SerializedName("country_iso") val countryIso: String = "CN",
    @SerializedName("phone_number") val phoneNumber: String
)
