/*
 * Gson-mapped tag pairing an integer key and name with colours read from the JSON keys bg_color
 * and text_color.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class StatusTag(
    @SerializedName("key")
    val key: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("bg_color")
    val bgColor: String,
    @SerializedName("text_color")
    val textColor: String
)
