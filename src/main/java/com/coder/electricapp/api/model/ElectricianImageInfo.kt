/*
 * Holds one image's id and url, both kept as strings.
 */
package com.coder.electricapp.api.model

import com.google.gson.annotations.SerializedName

data class ElectricianImageInfo(
    @SerializedName("id")
    val id: String,
    @SerializedName("url")
    val url: String
)
