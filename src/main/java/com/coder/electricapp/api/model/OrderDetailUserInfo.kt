/*
 * Gson reads an order detail's user section into this record, taking each property from its
 * same-named JSON key; only avatar has a Kotlin default.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class OrderDetailUserInfo(
    @SerializedName("show") val show: Boolean,
    @SerializedName("type") val type: String,
    @SerializedName("name") val name: String,
    @SerializedName("tag") val tag: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("avatar") val avatar: String = ""
)
