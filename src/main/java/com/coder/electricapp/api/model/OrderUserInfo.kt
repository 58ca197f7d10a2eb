/*
 * Gson-mapped user details attached to an order, with each JSON key named explicitly.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

/**
 * Each annotation matches its property name, so renaming a property leaves the JSON key unchanged.
 */
data class OrderUserInfo(
    @SerializedName("show") val show: Boolean,
    @SerializedName("type") val type: String,
    @SerializedName("name") val name: String,
    @SerializedName("tag") val tag: String,
    @SerializedName("phone") val phone: String
)
